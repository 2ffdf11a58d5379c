/*
 * Request for the "roomQuit" RPC method, sent with a null parameters object.
 */
package tn.phoenix.api.rpc.chatrooms;

import tn.phoenix.api.rpc.RPCAction;
import tn.phoenix.api.rpc.RPCResponse;

public class QuitChatRoomsAction extends RPCAction<RPCResponse> {
    public QuitChatRoomsAction() {
        super("roomQuit", null);
    }
}
