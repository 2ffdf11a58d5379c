/*
 * Plain mutable pair of a key and the name shown for it.
 */
package com.galbeto.sdk.model;

public class LocalizableItem {
	
	public String key;
	public String name; //localized name
	
}
