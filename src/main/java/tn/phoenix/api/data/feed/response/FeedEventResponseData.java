/*
 * Wraps feed activities read from the pinnedEventInfo key, a list of activity objects each holding
 * a user and an event.
 */
package tn.phoenix.api.data.feed.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import tn.phoenix.api.data.feed.FeedActivity;

public class FeedEventResponseData {

    @Expose
    @SerializedName("pinnedEventInfo")
    private List<FeedActivity> activities;

    public List<FeedActivity> getActivities() {
        return activities;
    }

}
