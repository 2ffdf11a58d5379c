/*
 * Attachment data holding the status text of a status update.
 */
package tn.phoenix.api.data.feed.event;

import com.google.gson.annotations.Expose;

public class FeedAttachUpdateStatus {
    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
