/*
 * Attachment data for an uploaded photo, holding its id and URL.
 */
package tn.phoenix.api.data.feed.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeedAttachUploadPhoto {
    /**
     * Read from the JSON key id and exposed here as photoId.
     */
    @Expose
    @SerializedName("id")
    private String photoId;
    @Expose
    private String photoUrl;
    
    public String getPhotoId() {
		return photoId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}
	
}
