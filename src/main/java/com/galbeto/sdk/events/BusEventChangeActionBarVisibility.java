/*
 * Event carrying whether the action bar should be shown, fixed at construction.
 */
package com.galbeto.sdk.events;

public class BusEventChangeActionBarVisibility {

	private boolean show;

	public BusEventChangeActionBarVisibility(boolean show) {
		this.show = show;
	}

	public boolean isShow() {
		return show;
	}

}
