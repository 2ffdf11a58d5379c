package com.galbeto.sdk.events;

/**
 * bus event that fires when gesture is detected
 */
public class BusEventGestureDetected {

	/**
	 * Only the two horizontal directions are distinguished.
	 */
	public enum GestureType {
		RIGHT, LEFT
	}

	private GestureType type;

	public BusEventGestureDetected(GestureType type) {
		this.type = type;
	}

	public GestureType getType() {
		return type;
	}

}
