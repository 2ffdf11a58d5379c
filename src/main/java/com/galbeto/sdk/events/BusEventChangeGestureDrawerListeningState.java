/*
 * Event carrying a final flag that tells whether the gesture drawer should listen.
 */
package com.galbeto.sdk.events;

public class BusEventChangeGestureDrawerListeningState {

	private final boolean isListen;

	public BusEventChangeGestureDrawerListeningState(boolean isListen) {
		this.isListen = isListen;
	}

	public boolean isListen() {
		return isListen;
	}

}
