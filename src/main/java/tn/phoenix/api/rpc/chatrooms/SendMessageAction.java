/*
 * Request for the "roomMessage" RPC method that posts text to a room, typed to answer with a
 * SendRoomMessageResult.
 */
package tn.phoenix.api.rpc.chatrooms;

import com.google.gson.JsonObject;

import tn.phoenix.api.data.chatrooms.SendRoomMessageResult;
import tn.phoenix.api.rpc.RPCAction;
import tn.phoenix.api.rpc.RPCResponse;

public class SendMessageAction extends RPCAction<RPCResponse<SendRoomMessageResult>> {

    public SendMessageAction(String rid, String body) {
        super("roomMessage", createParams(rid, body));
    }

    private static JsonObject createParams(String roomId, String body) {
        JsonObject params = new JsonObject();
        params.addProperty("rid", roomId);

        // The body sits in a nested object, so the parameters read {"rid": id, "message": {"body":
        // text}}.
        JsonObject message = new JsonObject();
        message.addProperty("body", body);
        params.add("message", message);

        return params;
    }
}
