/*
 * Gson model of a room chat message: room id, user id and a nested data object with body and time;
 * @Expose marks the fields Gson keeps when it is built to exclude unannotated ones.
 */
package tn.phoenix.api.rpc.chatrooms;

import com.google.gson.annotations.Expose;

public class ChatRoomMessage extends BaseRoomMessage {
    @Expose
    private String rid;
    @Expose
    private String uid;
    @Expose
    private ChatRoomMessageData data;

    public void setUserId(String userId) {
        uid = userId;
    }

    public String getUserId() {
        return uid;
    }

    public String getBody() {
        return data.getBody();
    }

    /**
     * Server time is in seconds and is scaled to milliseconds, e.g. 1500 becomes 1500000; like
     * getBody, this needs data to be set.
     */
    public long getTime() {
        return data.getTime() * 1000;
    }

    public static class ChatRoomMessageData {
        @Expose
        private String body;
        @Expose
        private long time;

        public String getBody() {
            return body;
        }

        public long getTime() {
            return time;
        }
    }
}
