/*
 * Shows the news feed as a list seeded from the news feed manager's items and refreshes it from
 * the server once the user is logged in, then every minute while started. initListView requests
 * the feed right away, or registers for login events when logged out. Each FeedAction result
 * reaches onServerAction, which hands on only the manager items not yet shown, and addData puts
 * them at the top. A Timer made in onStart and cancelled in onStop posts the periodic refresh to
 * the view's UI thread.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.model.SDKFeedActivity;
import com.galbeto.sdk.ui.adapter.FeedListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tn.phoenix.api.actions.FeedAction;
import tn.phoenix.api.data.feed.FeedActivity;

public class NewsFeedListFragment extends BaseFeedListFragment {

    /**
     * One minute in milliseconds (60 * 1000 = 60000), used as both the first delay and the repeat
     * interval.
     */
    private final int UPDATE_NEWSFEED_PERIOD = 60 * 1000;
    /**
     * A new Timer is made on every onStart because a cancelled Timer cannot schedule tasks again.
     */
    private Timer updateFeedTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_newsfeed_list, container, false);
    }

    @Override
    protected List createItems() {
        // The manager's items are copied into a new list, which onServerAction later subtracts
        // from the manager's items to find what is new.
        return new ArrayList(application.getNewsFeedManager().getItems());
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new FeedListAdapter(getActivity(), items);
    }

    @Override
    protected void initListView() {
        super.initListView();
        initUI();
        if (application.getNetworkManager().isLoggedIn()) {
            refreshFeed();
        } else {
            // Unregistering before registering keeps the fragment from being subscribed twice when
            // initListView runs again.
            application.getEventBus().unregister(this, BusEventLogin.class);
            application.getEventBus().register(this, BusEventLogin.class);
        }
    }

    /**
     * New rows are taken from the manager, not from the response: if the manager holds A, B, C and
     * the list shows B, C, only A is processed. setLoadingComplete runs whether or not the request
     * succeeded.
     */
    public void onServerAction(FeedAction action) {
        if (action.isSuccess()) {
            List<FeedActivity> activities = action.getResponse().getData().getActivities();
            if (activities != null && !activities.isEmpty()) {
                List<SDKFeedActivity> newFeedActivities = new ArrayList<SDKFeedActivity>(application.getNewsFeedManager().getItems());
                newFeedActivities.removeAll(items);
                processReceivedItems(newFeedActivities);
            }
        }
        setLoadingComplete();
    }

    @Override
    protected void addData(List<SDKFeedActivity> newList) {
        // Index 0 puts the newest activities above the ones already shown.
        items.addAll(0, newList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        scheduleTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelTimer();
    }

    /**
     * Runnable responsible for getting newsfeed information each minute. Should
     * be posted to the handler of a widget to be executed in the UI thread.
     */
    private Runnable runRefreshFeed = new Runnable() {
        @Override
        public void run() {
            refreshFeed();
        }
    };

    /**
     * Timer task responsible for posting runnable which gets newsfeed
     * information each minute.
     */
    private class RefreshFeedTask extends TimerTask {
        @Override
        public void run() {
            View view = getView();
            // This runs on the Timer thread, so ticks are skipped when the view is gone or the
            // fragment is not resumed, and the refresh is posted to the UI thread.
            if (view != null && isResumed()) {
                view.post(runRefreshFeed);
            }
        }
    }

    protected void scheduleTimer() {
        updateFeedTimer = new Timer();
        updateFeedTimer.schedule(new RefreshFeedTask(), UPDATE_NEWSFEED_PERIOD, UPDATE_NEWSFEED_PERIOD);
    }

    protected void cancelTimer() {
        // Needs scheduleTimer to have run first, or updateFeedTimer is null.
        updateFeedTimer.cancel();
    }

    @Override
    protected void subscribeServerAction() {
        application.getNetworkManager().registerServerAction(this, FeedAction.class);
    }

    @Override
    protected void refreshFeed() {
        // Only sends the request; the answer comes back through onServerAction.
        application.getNetworkManager().requestNewsFeed();
    }

}
