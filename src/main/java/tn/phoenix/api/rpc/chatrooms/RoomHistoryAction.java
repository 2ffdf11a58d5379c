/*
 * Request for the "roomHistory" RPC method with the room id as "rid"; its response is typed as a
 * list of ChatRoomMessage, and the id is kept for getRoomId.
 */
package tn.phoenix.api.rpc.chatrooms;

import com.google.gson.JsonObject;

import java.util.List;

import tn.phoenix.api.rpc.RPCAction;
import tn.phoenix.api.rpc.RPCResponse;

public class RoomHistoryAction extends RPCAction<RPCResponse<List<ChatRoomMessage>>> {

    private String roomId;

    public RoomHistoryAction(String roomId) {
        super("roomHistory", createParams(roomId));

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
