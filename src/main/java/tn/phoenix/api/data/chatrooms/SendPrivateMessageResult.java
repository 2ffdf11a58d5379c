/*
 * Carries the id of a sent private message, set by the constructor or parsed from JSON.
 */
package tn.phoenix.api.data.chatrooms;

import com.google.gson.annotations.Expose;

public class SendPrivateMessageResult {

    @Expose
    private String id;

    public SendPrivateMessageResult(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
