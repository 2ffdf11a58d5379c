package tn.phoenix.api.data.chatrooms;

import com.google.gson.annotations.Expose;

/**
 * A chat room of the room list, with how many users are in it.
 */
public class RoomInfo {

    @Expose
    private String rid;
    @Expose
    private String title;
    @Expose
    private int count;

    public String getRid() {
        return rid;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }
}
