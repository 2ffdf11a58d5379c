/*
 * Callback that is told of a UI status change through one showLock flag.
 */
package com.galbeto.sdk.model;

public interface UIStatusListener {

	public void onUIStatusChange(boolean showLock);
}
