package tn.phoenix.api.rpc;

import com.google.gson.JsonObject;

/**
 * Marks as read the mails the given user sent to the current user.
 */
public class MarkMailAsReadAction extends RPCAction<RPCResponse> {

    public MarkMailAsReadAction(String fromUserId) {
        super("markMailAsRead", createParams(fromUserId));
    }

    private static JsonObject createParams(String fromUserId) {
        JsonObject params = new JsonObject();
        params.addProperty("fromId", fromUserId);
        return params;
    }
}
