/*
 * Contract for types that expose a single int resource through getResource.
 */
package com.galbeto.sdk.model;

public interface ResourceHolder {
	int getResource();
}
