/*
 * Pairs a user with a feed event and bases equality and hashing on the event's id, so activities
 * parsed from different responses are equal when their events share an id.
 */
package tn.phoenix.api.data.feed;

import com.google.gson.annotations.Expose;

import tn.phoenix.api.data.User;
import tn.phoenix.api.data.feed.event.FeedEvent;

public class FeedActivity {

    @Expose
	private User user;
	
	@Expose
    protected FeedEvent event;

	public User getUser() {
		return user;
	}

    public FeedEvent getEvent() {
        return event;
    }
    
    @Override
	public boolean equals(Object o) {
		// Stays false unless both events and both ids are non-null, so an activity without an
		// event id equals nothing.
		boolean result = false;
		if (null != o) {
			FeedActivity otherActivity = (FeedActivity) o;
			if (this.event != null && otherActivity.getEvent() != null && otherActivity.getEvent().getId() != null && this.getEvent().getId() != null) {
                result = otherActivity.getEvent().getId().equals(this.getEvent().getId());
            }
		}
		return result;
	}

	@Override
	public int hashCode() {
		if (this.event != null && this.event.getId() != null) {
			return this.event.getId().hashCode();
		}
		return 0;
	}
}
