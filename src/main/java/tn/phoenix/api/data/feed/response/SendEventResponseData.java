/*
 * Parses a response with like, pin and comment counters, a comment and a banner.
 */
package tn.phoenix.api.data.feed.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tn.phoenix.api.data.feed.FeedCountersData;
import tn.phoenix.api.data.feed.action.FeedComment;
import tn.phoenix.api.data.payment.CommunicationBannerData;

public class SendEventResponseData {

    /**
     * Uses the inner FeedCounters type directly, so the counters object sits at the top level of
     * this response instead of inside a FeedCountersData wrapper.
     */
    @Expose
    private FeedCountersData.FeedCounters counters;

    @Expose
    private FeedComment comment;

    /**
     * Read from the snake_case key behavior_banner.
     */
    @Expose
    @SerializedName("behavior_banner")
    private CommunicationBannerData behaviourBanner;


    public FeedComment getComment() {
        return comment;
    }

    public CommunicationBannerData getBehaviourBanner() {
        return behaviourBanner;
    }

	public FeedCountersData.FeedCounters getCounters() {
		return counters;
	}
}
