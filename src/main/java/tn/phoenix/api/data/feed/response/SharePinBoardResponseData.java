/*
 * Parsed reply to sharing a pin board, with a shared flag and a message.
 */
package tn.phoenix.api.data.feed.response;

import com.google.gson.annotations.Expose;

public class SharePinBoardResponseData {
    @Expose
    private boolean isShared;
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}
