/*
 * Turns a list of user ids into a "uids" array under params and keeps the original list, so a
 * caller can compare the returned map with what was asked for.
 */
package tn.phoenix.api.rpc.chatrooms;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

import tn.phoenix.api.data.User;
import tn.phoenix.api.rpc.RPCAction;
import tn.phoenix.api.rpc.RPCResponse;

/**
 * Asks for the profiles of chat room members; the reply maps each id to its User.
 */
public class RoomVCardRequestAction extends RPCAction<RPCResponse<Map<String, User>>> {

    private final List<String> requestedIds;

    public RoomVCardRequestAction(List<String> ids) {
        super("roomVCards", createParams(ids));
        // Stored by reference: changing the list later changes what getRequestedIds returns, but
        // not the params, which were already built.
        this.requestedIds = ids;
    }

    /**
     * Static because it runs inside the super(...) call, before any instance field is set. For
     * example, ids [a, b] give {"uids":["a","b"]}.
     */
    private static JsonObject createParams(List<String> ids) {
        JsonArray uids = new JsonArray();
        for (String id : ids) {
            uids.add(new JsonPrimitive(id));
        }
        JsonObject params = new JsonObject();
        params.add("uids", uids);
        return params;
    }

    public List<String> getRequestedIds() {
        return requestedIds;
    }
}
