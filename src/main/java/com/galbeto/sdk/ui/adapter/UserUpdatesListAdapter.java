/*
 * Adds paging to the feed list: the inherited row is built first, and binding the last position
 * then triggers the optional load-more callback.
 */
package com.galbeto.sdk.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.model.CallbackSimple;
import com.galbeto.sdk.model.SDKFeedActivity;

import java.util.List;

/**
 * Feed list of one user's updates. Binding the last row asks for the next page.
 */
public class UserUpdatesListAdapter extends FeedListAdapter {

    private CallbackSimple loadMoreCallback;

    public UserUpdatesListAdapter(FragmentActivity activity, List<SDKFeedActivity> items) {
        super(activity, items);
    }

    public void setLoadMoreCallback(CallbackSimple loadMoreCallback) {
        this.loadMoreCallback = loadMoreCallback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // This fires on every bind of the last row, including when the user scrolls back to it, so
        // the callback must tolerate repeated calls. Until setLoadMoreCallback is called, nothing
        // is requested.
        if (position == getCount() - 1 && loadMoreCallback != null) {
            loadMoreCallback.callback();
        }
        return view;
    }
}
