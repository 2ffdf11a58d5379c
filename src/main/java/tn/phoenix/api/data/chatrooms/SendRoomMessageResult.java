/*
 * Parsed result of sending a room message, holding a reason string and a body string.
 */
package tn.phoenix.api.data.chatrooms;

import com.google.gson.annotations.Expose;

public class SendRoomMessageResult {

    @Expose
    private String reason;
    @Expose
    private String body;

    public String getReason() {
        return reason;
    }

    public String getBody() {
        return body;
    }
}
