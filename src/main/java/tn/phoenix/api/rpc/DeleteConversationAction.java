/*
 * Builds a deleteConversation RPC call whose parameters list the given user ids. The list is also
 * kept so the caller can read it back.
 */
package tn.phoenix.api.rpc;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

public class DeleteConversationAction extends RPCAction<RPCResponse<String[]>> {
    private List<String> userList;

    public DeleteConversationAction(List<String> userList) {
        // createParams is static because it has to run before the super constructor finishes.
        super("deleteConversation", createParams(userList));
        // Keeps the caller's list reference, so changes made to it later show in getUserList but
        // not in the params already built.
        this.userList = userList;
    }

    private static JsonObject createParams(List<String> userList) {
        JsonArray ids = new JsonArray();
        // A null list throws here, and an empty list sends an empty array. For example, ["a","b"]
        // gives {"userIds":["a","b"]}.
        for (String id : userList) {
            JsonPrimitive element = new JsonPrimitive(id);
            ids.add(element);
        }

        JsonObject params = new JsonObject();
        params.add("userIds", ids);
        return params;
    }

    public List<String> getUserList() {
        return userList;
    }
}
