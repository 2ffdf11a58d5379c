/*
 * Room event model that carries only a room id.
 */
package tn.phoenix.api.rpc.chatrooms;

import com.google.gson.annotations.Expose;

public class CloseRoomMessage extends BaseRoomMessage {
    @Expose
    private String rid;
}
