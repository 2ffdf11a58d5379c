/*
 * Shows a user's pinboard as a paged list of feed activities. loadMoreUserUpdates shows progress
 * and requests the page after currentPage. onServerAction hides progress, clears
 * loadMoreRequested, stores the returned page, decides whether more pages follow, converts events
 * to SDK activities with users attached, and passes them to processReceivedItems.
 * setLoadingComplete ends every response, including failures.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.model.SDKFeedActivity;
import com.galbeto.sdk.model.User;

import java.util.List;

import tn.phoenix.api.actions.feed.GetUserPinBoardAction;
import tn.phoenix.api.data.feed.FeedActivity;
import tn.phoenix.api.data.feed.response.UserPinBoardGraphData;

public class PinboardUserFragment extends UserUpdatesFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_pinboard, container, false);
    }

    @Override
    protected void loadMoreUserUpdates() {
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressEnabledUI());
        // Asks for the next page: after page 2 has loaded, page 3 is requested.
        application.getNetworkManager().requestUserPinBoard(user.getId(), currentPage + 1);
    }

    public void onServerAction(final GetUserPinBoardAction action) {
        // Progress is hidden and loadMoreRequested cleared before success is checked, so a failed
        // request still allows another load.
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
        loadMoreRequested = false;
        if (action.isSuccess()) {
            currentPage = action.getPage();
            UserPinBoardGraphData data = action.getResponse().getData();
            if (data != null && data.getResponseData() != null) {
                List<FeedActivity> activities = data.getResponseData().getEvents();
                // At least 24 events keeps paging on: 24 events gives true, 10 or none gives
                // false. It stays unchanged when the response has no data.
                hasMoreElements = activities != null && activities.size() >= 24;
                if (activities != null && !activities.isEmpty()) {
                    List<SDKFeedActivity> sdkFeedActivities = application.getNewsFeedManager().convertFeedActivities(activities);
                    for (SDKFeedActivity activity : sdkFeedActivities) {
                        // An activity left without an SDK user after conversion gets one made from
                        // its server-side user.
                        if (activity.getSdkUser() == null) {
                            User sdkUser = application.getUserManager().convertPhoenixUser(activity.getUser());
                            activity.setSdkUser(sdkUser);
                        }
                    }
                    processReceivedItems(sdkFeedActivities);
                }
            }
        }
        setLoadingComplete();
    }

    @Override
    protected void subscribeServerAction() {
        application.getNetworkManager().registerServerAction(this, GetUserPinBoardAction.class);
    }

    @Override
    protected void initListView() {
        super.initListView();
        // An empty pinboard shows the no-pins message.
        setEmptyViewText(R.string.feed_no_pins);
    }
}
