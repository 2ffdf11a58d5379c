/*
 * Builds a mail RPC call whose replies are typed as SendPrivateMessageResult.
 */
package tn.phoenix.api.rpc;

import com.google.gson.JsonObject;

import tn.phoenix.api.data.chatrooms.SendPrivateMessageResult;

public class SendMailAction extends RPCAction<RPCResponse<SendPrivateMessageResult>> {
    public SendMailAction(String toId, String subject, String message) {
        super("mail", createParams(toId, subject, message));
    }

    private static JsonObject createParams(String toId, String subject, String message) {
        // toId "7", subject "Hi" and message "Yo" give {"toId":"7","subject":"Hi","message":"Yo"}.
        // A null argument is stored as JSON null.
        JsonObject params = new JsonObject();
        params.addProperty("toId", toId);
        params.addProperty("subject", subject);
        params.addProperty("message", message);
        return params;
    }
}
