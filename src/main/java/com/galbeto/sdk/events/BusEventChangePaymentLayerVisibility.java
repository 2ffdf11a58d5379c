/*
 * Event carrying the user id tied to a change in payment layer visibility.
 */
package com.galbeto.sdk.events;

public class BusEventChangePaymentLayerVisibility {

	private String userId;

	public BusEventChangePaymentLayerVisibility(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

}
