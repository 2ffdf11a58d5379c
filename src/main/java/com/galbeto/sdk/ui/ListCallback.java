package com.galbeto.sdk.ui;

/**
 * Callback for the end of a list; T appears in no method.
 */
public interface ListCallback<T> {
    public void onListEnded();
}
