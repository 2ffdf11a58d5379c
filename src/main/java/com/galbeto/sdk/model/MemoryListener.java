package com.galbeto.sdk.model;

/**
 * Single-method callback whose receivers get no detail on how low memory is.
 */
public interface MemoryListener 
{

	/**
	 * Notify about low memory state
	 */
	public void onLowMemory();
}
