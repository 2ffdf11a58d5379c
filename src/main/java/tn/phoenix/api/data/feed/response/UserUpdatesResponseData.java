/*
 * Wraps the userLiveActivity list of feed activities; it has the same shape as FeedResponseData
 * with a different JSON key.
 */
package tn.phoenix.api.data.feed.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import tn.phoenix.api.data.feed.FeedActivity;

public class UserUpdatesResponseData {
    @Expose
    @SerializedName("userLiveActivity")
    private List<FeedActivity> activities;

    public List<FeedActivity> getActivities() {
        return activities;
    }

}
