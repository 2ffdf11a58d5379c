/*
 * Room event model holding a room id and a user id, the latter exposed by getUid.
 */
package tn.phoenix.api.rpc.chatrooms;

import com.google.gson.annotations.Expose;

public class UserLeftRoomMessage extends BaseRoomMessage {
    @Expose
    private String rid;
    @Expose
    private String uid;

    public String getUid() {
        return uid;
    }
}
