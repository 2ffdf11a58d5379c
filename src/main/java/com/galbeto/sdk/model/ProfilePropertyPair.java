/*
 * Mutable holder pairing an id string with an item string.
 */
package com.galbeto.sdk.model;

public class ProfilePropertyPair {
	public ProfilePropertyPair(String id,String item) {
		this.id = id;
		this.item = item;
	}
	public String id;
	public String item;
}
