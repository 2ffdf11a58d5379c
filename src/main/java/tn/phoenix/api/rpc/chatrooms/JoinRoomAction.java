/*
 * Request for the "roomJoin" RPC method, sending the room id as the "rid" parameter and keeping a
 * copy so callers can read it back through getRoomId.
 */
package tn.phoenix.api.rpc.chatrooms;

import com.google.gson.JsonObject;

import tn.phoenix.api.rpc.RPCAction;
import tn.phoenix.api.rpc.RPCResponse;

public class JoinRoomAction extends RPCAction<RPCResponse> {

    private String roomId;

    public JoinRoomAction(String roomId) {
        super("roomJoin", createParams(roomId));

        this.roomId = roomId;
    }

    private static JsonObject createParams(String roomId) {
        JsonObject params = new JsonObject();
        params.addProperty("rid", roomId);

        return params;
    }

    public String getRoomId() {
        return roomId;
    }
}
