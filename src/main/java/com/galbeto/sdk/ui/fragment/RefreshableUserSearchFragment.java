/*
 * Contract for user-search fragments that can reload, show a loading state and scroll back to the
 * top.
 */
package com.galbeto.sdk.ui.fragment;

public interface RefreshableUserSearchFragment<T> extends IOuterDataFragment<T> {
    public void refresh ();
    public void setLoadingState (boolean isLoading);
    public void fastScrollToTop ();
    public void smoothScrollToTop ();
}
