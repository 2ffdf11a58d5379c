/*
 * Base for activity-feed lists that load the feed once the user is logged in and merge newly
 * received items without moving the visible position. Items that arrive after the first load are
 * counted as unread until they scroll to the top. Subclasses supply refreshFeed, addData and
 * subscribeServerAction and feed incoming items through processReceivedItems. Feed-item clicks are
 * registered on the bus in onStart, login in initListView, and onStop drops both.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.feed.BusEventFeedItemClicked;
import com.galbeto.sdk.model.SDKFeedActivity;
import com.galbeto.sdk.ui.animation.UnreadItemsAnimationWrapper;
import com.galbeto.sdk.ui.fragment.AbstractListFragment;
import com.galbeto.sdk.ui.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFeedListFragment extends AbstractListFragment<SDKFeedActivity> {

    protected LoadingView loadingView;
    protected TextView emptyView;

    protected List<SDKFeedActivity> unreadActivities = new ArrayList<>();
    protected UnreadItemsAnimationWrapper unreadMessagesHandler;
    private SDKFeedActivity lastShownActivity;
    /**
     * Tapping the unread counter scrolls the list back to position 0.
     */
    private View.OnClickListener notificationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getListView().smoothScrollToPosition(0);
        }
    };

    protected abstract void subscribeServerAction();

    /**
     * Needs the view to exist. The loading indicator starts active only while there are no items.
     */
    protected void initUI() {
        TextView unreadMessagesView = (TextView) getView().findViewById(R.id.new_activities_notification);
        unreadMessagesHandler = new UnreadItemsAnimationWrapper(unreadMessagesView, notificationClickListener);
        unreadMessagesHandler.setPluralsResId(R.plurals.unread_events_count);

        loadingView = (LoadingView) getView().findViewById(R.id.loading_view);
        loadingView.setLoadingState(items.isEmpty());

        emptyView = (TextView) getView().findViewById(R.id.no_matches_view);

        getListView().setOnScrollListener(onScrollListener);
    }

    protected void setLoadingComplete() {
        if(getView() != null) {
            // Goes through the view's message queue, so the widgets change on the UI thread. The
            // empty text is shown only if no items arrived.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    loadingView.setLoadingState(false);
                    emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    protected void initListView() {
        super.initListView();

        initUI();

        // Logged in with no items triggers a feed load; logged in with items keeps them as they
        // are.
        if (application.getNetworkManager().isLoggedIn()) {

            if (items == null || items.isEmpty()) {
                refreshFeed();
            }
        } else {
            // we need to refresh feed when user logs in
            // so, we subscribe for Login event from Bus
            application.getEventBus().unregister(this, BusEventLogin.class);
            // Unregistering first means repeated calls leave a single login registration.
            application.getEventBus().register(this, BusEventLogin.class);
        }

        // if user once opened user details from Activities Feed
        // we need to jump to them, when we return here
        int lastShownIndex = items.indexOf(lastShownActivity);

        // Also -1 when no feed item has been clicked yet, so the list position is left unchanged.
        if (lastShownIndex != -1) {
            getListView().setSelection(lastShownIndex);
        }
    }

    protected abstract void refreshFeed();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_newsfeed_list, container, false);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnListItemClickListener() {
        // This class installs no item click listener.
        return null;
    }

    public void onEvent(final BusEventLogin action) {
        // Fires once: it unsubscribes, then reruns initListView, which now takes the logged-in
        // path.
        application.getEventBus().unregister(this, BusEventLogin.class);
        initListView();
    }

    public void onEvent(final BusEventFeedItemClicked action) {
        lastShownActivity = action.getActivity();
    }

    protected void updateNewActivitiesNotification() {
        unreadMessagesHandler.updateMessagesCount(unreadActivities.size());
    }

    protected abstract void addData(List<SDKFeedActivity> feedActivities);

    /**
     * Keeps the previous first visible item at the same pixel offset: its new index and the first
     * child's top are passed to setSelectionFromTop. Example: an item at index 0 with top -20,
     * after three items are inserted before it, ends at index 3 with top -20. An index of 0 or -1
     * leaves the list alone.
     */
    private void retainListPosition(SDKFeedActivity prevFirstVisibleItem) {
        if (items.size() > 0) {
            int newIndex = items.indexOf(prevFirstVisibleItem);
            if (newIndex > 0) {
                View v = getListView().getChildAt(0);
                int top = (v == null) ? 0 : (v.getTop());
                getListView().setSelectionFromTop(newIndex, top);
            }
        }
    }

    protected void processReceivedItems(List<SDKFeedActivity> incomingActivities) {
        // removeAll drops items already in the list, which changes the caller's list; if nothing
        // new remains, nothing else happens.
        incomingActivities.removeAll(items);

        if (incomingActivities.size() > 0) {

            int firstVisiblePosition = getListView().getFirstVisiblePosition();

            SDKFeedActivity prevFirstVisibleActivity = null;
            // New items count as unread only when the list already had items, so the first load
            // shows no counter. The anchor item is read before addData changes items.
            if (items.size() > 0) {
                prevFirstVisibleActivity = items.get(firstVisiblePosition);
                unreadActivities.addAll(incomingActivities);
                updateNewActivitiesNotification();
            }

            addData(incomingActivities);

            if (prevFirstVisibleActivity != null) {
                retainListPosition(prevFirstVisibleActivity);
            }
        }
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        // anyway we remove visible items if user just scrolled screen,
        // but not clicked on particular event
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Whichever item reaches the first visible position stops being unread, and the
            // counter updates.
            int firstVisiblePosition = getListView().getFirstVisiblePosition();

            if (adapter == null || items.isEmpty()) {
                return;
            }

            SDKFeedActivity lastVisibleItem = items.get(firstVisiblePosition);

            if (unreadActivities.contains(lastVisibleItem)) {
                unreadActivities.remove(lastVisibleItem);
                updateNewActivitiesNotification();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        application.getEventBus().register(this, BusEventFeedItemClicked.class);
        // Paired with unregisterServerActions in onStop.
        subscribeServerAction();
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getNetworkManager().unregisterServerActions(this);
        // Drops every event type registered for this fragment, including a pending login
        // subscription.
        application.getEventBus().unregister(this);
    }
}
