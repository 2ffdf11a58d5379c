package com.galbeto.sdk.ui;

import java.util.List;

/**
 * Callbacks from a list screen to its parent: the items to show, a tap on one, and the end of the
 * list.
 */
public interface ListCallback<T> {
    public void onListEnded();

    public List<T> onListInitialization();

    public void onListItemClicked(T item);
}
