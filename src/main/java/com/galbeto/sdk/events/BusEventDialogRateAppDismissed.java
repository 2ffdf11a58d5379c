/*
 * Event for the rate-app dialog being dismissed, holding a flag set at construction.
 */
package com.galbeto.sdk.events;

public class BusEventDialogRateAppDismissed {

	private boolean isDismissed;
	
	public BusEventDialogRateAppDismissed(boolean isDismissed) {
		this.isDismissed = isDismissed;
	}
}
