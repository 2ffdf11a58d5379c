/*
 * Mutable pair of a user id and an int counter; the constructor stores both as given, and nothing
 * validates or derives them.
 */
package com.galbeto.sdk.model;

/**
 * Holds counter of messages identified by user id
 *
 */
public class CounterMessagesItem {
	
	private String userId;
	private int stateCounter;

	public CounterMessagesItem(String userId, int stateCounter) {
		this.userId = userId;
		this.stateCounter = stateCounter;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getStateCounter() {
		return stateCounter;
	}

	public void setStateCounter(int stateCounter) {
		this.stateCounter = stateCounter;
	}
}
