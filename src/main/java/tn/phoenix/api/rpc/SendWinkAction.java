/*
 * Builds a wink RPC call to one user, and its response is left raw.
 */
package tn.phoenix.api.rpc;

import com.google.gson.JsonObject;

public class SendWinkAction extends RPCAction<RPCResponse> {
    public SendWinkAction(String toId) {
        super("wink", createParams(toId));
    }

    private static JsonObject createParams(String toId) {
        JsonObject params = new JsonObject();
        params.addProperty("toId", toId);
        // Sent as the JSON string "9" rather than a number, and it is the same for every call.
        params.addProperty("winkTypeId", "9");
        return params;
    }
}
