/*
 * Marker event with no data, posted when a payment zones request starts.
 */
package com.galbeto.sdk.events;

public class BusEventPaymentZonesRequestStarted {

	public BusEventPaymentZonesRequestStarted() {
	}

}
