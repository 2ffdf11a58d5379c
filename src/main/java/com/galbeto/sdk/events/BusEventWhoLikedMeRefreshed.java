package com.galbeto.sdk.events;

/**
 * Carries the like count that is fixed when the event is built.
 */
public class BusEventWhoLikedMeRefreshed {

	/** given counters fit with counters stored in local cache */
	private int likeAmount;

	public BusEventWhoLikedMeRefreshed(int likeAmount) {
		this.likeAmount = likeAmount;
	}
}
