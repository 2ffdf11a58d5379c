package com.galbeto.sdk.model;

import tn.phoenix.api.data.feed.FeedActivity;
import tn.phoenix.api.data.feed.event.FeedEvent;

/**
 * Extension to {@link FeedActivity} adding SDK {@link User} to it
 * @see FeedActivity
 */
public class SDKFeedActivity extends FeedActivity {
	
	/** The SDK {@link User} attached */
	private User sdkUser;
	
	/**
	 * Constructs a new feed activity setting the user and the event
	 * @param user
	 * @param evt
	 * @see FeedActivity
	 * @see User
	 */
	public SDKFeedActivity(User user, FeedEvent evt) {
		// event is the inherited FeedActivity field, assigned directly.
		this.sdkUser = user;
		event = evt;
	}

	/**
	 * Gets the SDK user attached to this feed
	 */
	public User getSdkUser() {
		return sdkUser;
	}

	/**
	 * Sets the SDK user of this feed
	 * @param sdkUser
	 */
	public void setSdkUser(User sdkUser) {
		this.sdkUser = sdkUser;
	} 
	
	/**
	 * Sets the event of this feed so it reflects the same data of the seed given.
	 * @param seed the seed to clone
	 */
	public void cloneData(FeedActivity seed) {
		this.event = seed.getEvent();
	}
}
