/*
 * Shows, in a grid, the users who liked the current user, fetched from the server page by page
 * once an EventBusMatchesLoaded event arrives. Each page reply comes back through onServerAction
 * and is converted and filtered. It is added to the WhoLikedMeManager, and then likedMeList is
 * refilled from the manager and the grid and empty text are updated. Paging is driven by the
 * adapter's load-more listener and is guarded by three flags, so only one request is in flight at
 * a time. The UI is built in onActivityCreated, after the view exists, and server actions and bus
 * events are subscribed only between onStart and onStop.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventWhoLikedMeRefreshed;
import com.galbeto.sdk.events.EventBusMatchesLoaded;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.manager.WhoLikedMeManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.WhoLikedMeUser;
import com.galbeto.sdk.ui.adapter.WhoLikedMeGridAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.WhoLikedMeAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.WhoLikedMeData;

public class WhoLikedMeFragment extends Fragment {

    public static final String FRAGMENT_TAG = "who_liked_me_fragment";

    protected DatingApplication application;
    protected View emptyView;
    protected WhoLikedMeGridAdapter whoLikedMeGridAdapter;
    /**
     * True from the moment a page request is sent until its WhoLikedMeAction reply is handled;
     * while true, loadNextPage sends nothing.
     */
    protected boolean loadingInProgress;
    /**
     * Kept as one list object that is cleared and refilled in place, so the reference handed to
     * the adapter in createAdapter stays the one filled here.
     */
    protected List<WhoLikedMeUser> likedMeList = new ArrayList<WhoLikedMeUser>();
    private UserManager userManager;
    private EventBus eventBus;
    private GridView gridView;
    /**
     * Index of the next page to request, post-incremented on each request: after
     * loadFirstWhoLikedMeListPage the requests ask for page 0, then 1, and so on.
     */
    private int currentPage;
    /**
     * Milliseconds to wait after a successful ProfileAction before redrawing the grid.
     */
    private final int REFRESH_DELAY = 1000;
    /**
     * Set to false by any failed or empty-bodied WhoLikedMeAction reply and never set back in this
     * class, which ends further paging.
     */
    private boolean hasMoreUsers = true;
    /**
     * Paging is blocked until the first EventBusMatchesLoaded event, or a direct call to
     * loadFirstWhoLikedMeListPage, sets this.
     */
    private boolean matchesLoaded = false;

    public String getTagForFragment() {
        return FRAGMENT_TAG;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the getView() calls in initUI see the inflated layout.
        application = (DatingApplication) getActivity().getApplication();
        userManager = application.getUserManager();
        eventBus = application.getEventBus();
        application.getTrackingManager().trackPageView(GATracking.Pages.WHO_LIKED_ME);

        initUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_who_liked_me, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop so the fragment is subscribed to these actions and to the
        // matches-loaded event only while it is started.
        application.getNetworkManager().registerServerAction(this,
                WhoLikedMeAction.class,
                ProfileAction.class);
        eventBus.register(this, EventBusMatchesLoaded.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getNetworkManager().unregisterServerActions(this);
        eventBus.unregister(this);
    }

    public void onEvent(EventBusMatchesLoaded event) {
        // Each matches-loaded event restarts paging from page 0.
        loadFirstWhoLikedMeListPage();
    }

    /**
     * Leaves hasMoreUsers and loadingInProgress as they are, so the request is skipped if one is
     * still pending or paging has already ended.
     */
    public void loadFirstWhoLikedMeListPage() {
        currentPage = 0;
        matchesLoaded = true;
        loadNextPage();
    }

    protected void initUI() {
        // Shows what the manager already holds before any page arrives (the kept list is refilled when the view is rebuilt).
        likedMeList.clear();
        likedMeList.addAll(application.getWhoLikedMeManager().getItems());
        emptyView = getView().findViewById(R.id.empty_text);
        gridView = (GridView) getView().findViewById(R.id.liked_grid);
        whoLikedMeGridAdapter = createAdapter();
        gridView.setAdapter(whoLikedMeGridAdapter);
        gridView.setOnItemClickListener(gridItemClickListener);
        // The listener passed here calls loadNextPage, so that method's flags decide whether a
        // request is actually made.
        whoLikedMeGridAdapter.setLoadMoreChatsListener(loadMoreListener);
        refreshViewsVisibility();
        Button emptyLikeOrNotButton = (Button) getView().findViewById(R.id.empty_button);
        emptyLikeOrNotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.getFragmentMediator().showLikeOrNot();
            }
        });
    }

    /**
     * Subclasses can override this to supply another adapter over likedMeList.
     */
    protected WhoLikedMeGridAdapter createAdapter() {
        return new WhoLikedMeGridAdapter(getActivity(),likedMeList);
    }

    /**
     * Rebuilds the list from everything the manager holds, not just the latest page, so earlier
     * pages stay in the grid.
     */
    private void refreshData() {
        likedMeList.clear();
        likedMeList.addAll(application.getWhoLikedMeManager().getItems());
        refresh();
    }

    private LoadMoreWhoLikedMeListener loadMoreListener = new LoadMoreWhoLikedMeListener() {
        @Override
        public void loadMoreWhoLikedMeListener() {
            loadNextPage();
        }
    };

    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks do nothing unless the payment manager reports the feature available.
            if(application.getPaymentManager().isWhoLikedMeAvailable()) {
                WhoLikedMeUser user = (WhoLikedMeUser) whoLikedMeGridAdapter.getItem(position);
                application.getFragmentMediator().showUserProfile(user.getUser());
                // Marks the item read both in the manager and on the object held in the grid's
                // list.
                setWhoLikedAsRead(user);
            }
        }
    };

    private void setWhoLikedAsRead(WhoLikedMeUser whoLikedMeUser) {
        application.getWhoLikedMeManager().setItemRead(whoLikedMeUser);
        whoLikedMeUser.setUnread(false);
    }

    public void loadNextPage() {
        // Example: after loadFirstWhoLikedMeListPage with no request pending, page 0 is requested,
        // currentPage becomes 1, and loadingInProgress blocks further calls until the reply
        // arrives.
        if(hasMoreUsers && matchesLoaded && !loadingInProgress) {
            application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressEnabledUI());
            loadingInProgress = true;
            application.getNetworkManager().requestWhoLikedMeList(currentPage++);
        }
    }

    public void onServerAction(WhoLikedMeAction action) {
        // Cleared before the response checks, so a failed reply also unlocks loadNextPage, though
        // hasMoreUsers then stops it.
        loadingInProgress = false;
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
        ServerResponse<WhoLikedMeData> response = action.getResponse();
        // A null response, a non-success status, null data or a null user list all count as the
        // end of the list; an empty but present list does not, so paging stays open.
        if(response != null && response.getStatus() == ServerResponse.Status.SUCCESS && response.getData() != null && response.getData().getUsers() != null) {
            List<WhoLikedMeUser> users = userManager.convertWhoLikedMeUsers(response.getData().getUsers());
            WhoLikedMeManager whoLikedMeManager = application.getWhoLikedMeManager();
            List<WhoLikedMeUser> filteredWinks = whoLikedMeManager.filterReceivedWhoLikedMe(users);
            if(filteredWinks != null && filteredWinks.size() > 0) {
                whoLikedMeManager.addItems(filteredWinks);
            }
            // Runs even when nothing new passed the filter, so the grid and the refreshed-count
            // event are updated on every successful page.
            refreshData();
        } else {
            hasMoreUsers = false;
        }
    }

    protected void refreshViewsVisibility() {
        setEmptyViewVisible(likedMeList.isEmpty());
    }

    /**
     * emptyView is null until initUI has run, and then nothing changes.
     */
    void setEmptyViewVisible(boolean visible) {
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void refresh() {
        whoLikedMeGridAdapter.notifyDataSetChanged();
        refreshViewsVisibility();
        // Bus subscribers receive the current list size after every redraw.
        eventBus.post(new BusEventWhoLikedMeRefreshed(likedMeList.size()));
    }

    public void onServerAction(ProfileAction action) {
        // Unsubscribes on the first ProfileAction, so only one is handled for each onStart
        // registration.
        application.getNetworkManager().unregisterServerAction(this, ProfileAction.class);
        if(action.isSuccess()) {
            // Only successful actions trigger the redraw, and it is delayed by REFRESH_DELAY.
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, REFRESH_DELAY);
        }
    }

    public interface LoadMoreWhoLikedMeListener{
        public void loadMoreWhoLikedMeListener();
    }
}
