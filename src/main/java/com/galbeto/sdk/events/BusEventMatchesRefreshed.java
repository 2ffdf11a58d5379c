package com.galbeto.sdk.events;

/**
 * Carries the match count that is fixed when the event is built.
 */
public class BusEventMatchesRefreshed {

	/** given count fit with unread counters in local cache */
	private int count;
	
	public BusEventMatchesRefreshed(int count) {
		this.count = count;
	}
}
