/*
 * Pages a user's feed updates from the server into the feed list. bindUser, once the application
 * is set, and refreshFeed both show progress and request page currentPage + 1. The adapter's
 * load-more callback does the same when more pages are expected and no request is pending. Each
 * UserUpdatesAction result hides progress, clears the pending flag and records the returned page.
 * The result's activities are converted, tagged with the bound user and passed to
 * processReceivedItems. A successful delete removes the matching item and updates the empty view.
 * The user is kept across recreation through the saved state bundle.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.model.CallbackSimple;
import com.galbeto.sdk.model.SDKFeedActivity;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.adapter.UserUpdatesListAdapter;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.feed.DeleteFeedEventAction;
import tn.phoenix.api.actions.feed.UserUpdatesAction;
import tn.phoenix.api.data.feed.FeedActivity;

public class UserUpdatesFragment extends BaseFeedListFragment {

    private final String STATE_USER = "state_user";

    protected User user;

    /**
     * The last page received; requests ask for the next one, so the first request asks for page 1.
     */
    protected int currentPage = 0;

    protected boolean hasMoreElements;
    /**
     * Blocks repeated load-more requests while one is pending; every UserUpdatesAction result
     * clears it, whether it succeeded or not.
     */
    protected boolean loadMoreRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null && savedInstanceState.containsKey(STATE_USER)){
            user = savedInstanceState.getParcelable(STATE_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_updates, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        application.getNetworkManager().registerServerAction(this, DeleteFeedEventAction.class);
    }

    public void bindUser(User user) {
        this.user = user;
        // Before the application is set, the user is only stored and no request is made.
        if (application != null)
        loadMoreUserUpdates();
    }

    @Override
    protected List createItems() {
        // Keeps the existing list when there is one, so loaded items are not replaced by an empty
        // list.
        return items == null ? new ArrayList() : items;
    }

    @Override
    protected void refreshFeed() {
        loadMoreUserUpdates();
    }

    protected void loadMoreUserUpdates() {
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressEnabledUI());
        // Needs a bound user, because its id is read here.
        application.getNetworkManager().requestUserUpdates(user.getId(), currentPage + 1);
    }

    @Override
    protected void subscribeServerAction() {
        application.getNetworkManager().registerServerAction(this, UserUpdatesAction.class);
    }

    @Override
    protected BaseAdapter createAdapter() {
        // Built only once, so later calls return the same adapter with its load-more callback
        // already attached.
        if(adapter == null){
            adapter = new UserUpdatesListAdapter(getActivity(), items);
            ((UserUpdatesListAdapter)adapter).setLoadMoreCallback(loadMoreCallback);
        }
        return adapter;
    }

    private CallbackSimple loadMoreCallback = new CallbackSimple() {
        @Override
        public void callback() {
            if(!loadMoreRequested && hasMoreElements){
                loadMoreRequested = true;
                loadMoreUserUpdates();
            }
        }
    };

    @SuppressWarnings("unused")
    public void onServerAction(UserUpdatesAction action) {
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
        loadMoreRequested = false;
        if (action.isSuccess()) {
            currentPage = action.getPage();
            List<FeedActivity> feedList = action.getResponse().getData().getActivities();
            // Another page is expected only when this page held 24 or more activities: 24 keeps
            // load-more active, while 10 stops it.
            hasMoreElements = feedList != null && feedList.size() >= 24;
            if (feedList != null && !feedList.isEmpty()) {
                List<SDKFeedActivity> resultList = application.getNewsFeedManager().convertFeedActivities(feedList);
                for(SDKFeedActivity a : resultList){
                    // Attaches the bound user to each converted activity.
                    a.setSdkUser(user);
                }
                processReceivedItems(resultList);
            }
        }
        // Runs for failed responses too, so the loading state always ends.
        setLoadingComplete();
    }

    @SuppressWarnings("unused")
    public void onServerAction(DeleteFeedEventAction action){
        if(action.isSuccess()){
            FeedActivity feedActivity = action.getActivity();
            // Removes the stored item equal to the deleted activity, then shows the empty view if
            // nothing is left.
            items.remove(feedActivity);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before calling super; onCreate reads it back when the fragment is recreated.
        outState.putParcelable(STATE_USER, user);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initListView() {
        super.initListView();
        setEmptyViewText(R.string.feed_no_updates);
    }

    protected void setEmptyViewText(int resId){
        emptyView.setText(resId);
    }

    @Override
    protected void addData(List<SDKFeedActivity> list){
        // Appends instead of replacing, so pages pile up in the order they arrive.
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }
}
