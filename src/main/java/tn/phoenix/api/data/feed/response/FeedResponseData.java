/*
 * Wraps the recentLiveActivity list as feed activities; it has the same shape as the other
 * activity-list responses but uses a different JSON key.
 */
package tn.phoenix.api.data.feed.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import tn.phoenix.api.data.feed.FeedActivity;

public class FeedResponseData {

    @Expose
    @SerializedName("recentLiveActivity")
    private List<FeedActivity> activities;

    public List<FeedActivity> getActivities() {
        return activities;
    }
}
