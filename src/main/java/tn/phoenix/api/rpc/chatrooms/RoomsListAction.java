/*
 * Request for the "roomList" RPC method with no parameters, typed to answer with a list of
 * RoomInfo.
 */
package tn.phoenix.api.rpc.chatrooms;

import java.util.List;

import tn.phoenix.api.data.chatrooms.RoomInfo;
import tn.phoenix.api.rpc.RPCAction;
import tn.phoenix.api.rpc.RPCResponse;

public class RoomsListAction extends RPCAction<RPCResponse<List<RoomInfo>>> {

    public RoomsListAction() {
        super("roomList", null);
    }
}
