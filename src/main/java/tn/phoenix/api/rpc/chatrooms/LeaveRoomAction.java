/*
 * Request for the "roomLeave" RPC method with the room id as its single "rid" parameter; no copy
 * of the id is kept.
 */
package tn.phoenix.api.rpc.chatrooms;

import com.google.gson.JsonObject;

import tn.phoenix.api.rpc.RPCAction;
import tn.phoenix.api.rpc.RPCResponse;

public class LeaveRoomAction extends RPCAction<RPCResponse> {
    public LeaveRoomAction(String roomId) {
        super("roomLeave", createParams(roomId));
    }

    private static JsonObject createParams(String roomId) {
        JsonObject params = new JsonObject();
        params.addProperty("rid", roomId);

        return params;
    }
}
