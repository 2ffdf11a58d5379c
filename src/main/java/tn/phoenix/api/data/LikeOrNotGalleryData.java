/*
 * Wraps a list of LikeOrNotUser read from the key users.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LikeOrNotGalleryData {

    @SerializedName("users")
    @Expose
    private List<LikeOrNotUser> userGallery;

    public List<LikeOrNotUser> getUserGallery() {
        return userGallery;
    }

    /**
     * Treats a missing list and an empty one alike, so callers need no separate null check.
     */
    public boolean isEmptyGallery() {
        return userGallery == null || userGallery.isEmpty();
    }
}
