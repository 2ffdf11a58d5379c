/*
 * Reads the recentUserPins object, which nests a total count and a list of feed activities, so
 * callers go through getResponseData before getEvents.
 */
package tn.phoenix.api.data.feed.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import tn.phoenix.api.data.feed.FeedActivity;

public class UserPinBoardGraphData{

    @Expose
    @SerializedName("recentUserPins")
    private PinBoardResponse responseData;

    public PinBoardResponse getResponseData() {
        return responseData;
    }

    /**
     * Inner class holding the nested object's totalCount and events list.
     */
    public class PinBoardResponse {
        @Expose
        private int totalCount;
        @Expose
        private List<FeedActivity> events;

        public List<FeedActivity> getEvents() {
            return events;
        }

        public int getTotalCount() {
            return totalCount;
        }
    }
}
