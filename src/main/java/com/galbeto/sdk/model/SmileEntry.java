package com.galbeto.sdk.model;

/**
 * Wrapper class for a smile entry: its key and value resource id.
 */
public class SmileEntry {
	public String key;
	public int valueId;

	/**
	 * Both fields are public and stay mutable after construction; key is stored as given,
	 * including null.
	 */
	public SmileEntry(String key, int valueId) {
		super();
		this.key = key;
		this.valueId = valueId;
	}

	@Override
	public String toString() {
		return "SmileEntry [key=" + key + ", valueId=" + valueId + "]";
	}

}
