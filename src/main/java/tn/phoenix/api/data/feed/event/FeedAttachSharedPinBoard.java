/*
 * Attachment data for a shared pin board: an event id and a photo URL.
 */
package tn.phoenix.api.data.feed.event;

import com.google.gson.annotations.Expose;

public class FeedAttachSharedPinBoard {
    @Expose
    private String eventId;
    @Expose
    private String photoUrl;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getEventId() {
        return eventId;
    }
}
