/*
 * Holds the likes list, read from the likesEvent JSON key, each entry having a user, a date and an
 * isNew flag.
 */
package tn.phoenix.api.data.feed.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import tn.phoenix.api.data.feed.action.FeedLike;

public class LikesResponseData {
    @Expose
    @SerializedName("likesEvent")
    private List<FeedLike> likes;

    public List<FeedLike> getLikes() {
        return likes;
    }


}
