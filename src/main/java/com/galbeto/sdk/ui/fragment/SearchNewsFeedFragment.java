/*
 * Puts the news feed list into a search results tab: the two scroll methods move the feed list to
 * its first row, but only when the list view exists and the adapter has items. Search results and
 * loading state are ignored, and the adapter is a FeedListAdapter with time hiding switched on.
 */
package com.galbeto.sdk.ui.fragment;

import android.widget.BaseAdapter;

import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.adapter.FeedListAdapter;
import com.galbeto.sdk.ui.fragment.child.NewsFeedListFragment;

import java.util.List;

public class SearchNewsFeedFragment extends NewsFeedListFragment implements
        RefreshableUserSearchFragment<User> {

    @Override
    public void fastScrollToTop() {
        if (getListView() != null && !adapter.isEmpty()) {
            getListView().setSelection(0);
        }
    }

    @Override
    public void smoothScrollToTop() {
        if (getListView() != null && !adapter.isEmpty()) {
            getListView().smoothScrollToPosition(0);
        }
    }

    @Override
    public void setData(List<User> users) {
        // do nothing
    }

    @Override
    public void setLoadingState(boolean isLoading) {
        // do nothing
    }

    @Override
    protected BaseAdapter createAdapter() {
        FeedListAdapter adapter = new FeedListAdapter(getActivity(), items);
        adapter.setTimeHiding(true);
        return adapter;
    }
}
