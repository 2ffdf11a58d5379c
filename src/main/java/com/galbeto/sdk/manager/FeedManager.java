/*
 * Keeps the in-memory feed list and applies server results to it. The constructor subscribes this
 * manager to feed, like, unlike, pin, unpin and comment actions and to logout, and the network
 * layer then calls the matching onServerAction overload. The like and pin methods only send
 * requests; local flags and counters change when the success result arrives, and a
 * BusEventFeedCountersChanged is posted only when a flag really flips. Feed results are merged by
 * event id, so existing SDKFeedActivity objects are reused and refreshed rather than duplicated.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventFeedCountersChanged;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.model.SDKFeedActivity;
import com.galbeto.sdk.model.User;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tn.phoenix.api.actions.FeedAction;
import tn.phoenix.api.actions.feed.AddLikeEventAction;
import tn.phoenix.api.actions.feed.AddPinEventAction;
import tn.phoenix.api.actions.feed.SendEventCommentAction;
import tn.phoenix.api.actions.feed.UnLikeEventAction;
import tn.phoenix.api.actions.feed.UnPinEventAction;
import tn.phoenix.api.data.feed.FeedActivity;
import tn.phoenix.api.data.feed.FeedCountersData;
import tn.phoenix.api.data.feed.response.SendEventResponseData;

public class FeedManager {

    private DatingApplication application;

    /**
     * Shared with callers through getItems. onServerAction(FeedAction) prepends blocks to it and
     * onEvent(BusEventLogout) clears it.
     */
    private List<SDKFeedActivity> items = new ArrayList<SDKFeedActivity>();

    public FeedManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
        application.getNetworkManager().registerServerAction(this,
                FeedAction.class,
                AddLikeEventAction.class,
                UnLikeEventAction.class,
                AddPinEventAction.class,
                UnPinEventAction.class,
                SendEventCommentAction.class);
        application.getEventBus().register(this, BusEventLogout.class);
    }

    public List<SDKFeedActivity> getItems() {
        return items;
    }

    /**
     * The request is only sent from here; the liked flag and like count change in
     * onServerAction(AddLikeEventAction), and only after the server reports success.
     */
    public void likeEvent(SDKFeedActivity feedActivity) {
        application.getNetworkManager().requestLikeEvent(feedActivity);
    }

    public void unlikeEvent(SDKFeedActivity feedActivity) {
        application.getNetworkManager().requestUnLikeEvent(feedActivity);
    }

    public void pinEvent(SDKFeedActivity feedActivity) {
        application.getNetworkManager().requestPinEvent(feedActivity);
    }

    public void unPinEvent(SDKFeedActivity feedActivity) {
        application.getNetworkManager().requestUnPinEvent(feedActivity);
    }


    /**
     * Scans linearly by event id and returns the first match, or null if none matches.
     * convertFeedActivities relies on it to reuse objects that are already in the list.
     */
    public SDKFeedActivity findActivityById(String id) {
        SDKFeedActivity result = null;
        for (SDKFeedActivity activity : items) {
            if (activity.getEvent().getId().equals(id)) {
                result = activity;
                break;
            }
        }
        return result;
    }

    /**
     * Posts the counters event only on a real change, so a repeated success for an event that is
     * already liked posts nothing.
     */
    private void setEventLiked(FeedActivity activity, boolean liked) {
        if (activity != null) {
            boolean lastState = activity.getEvent().isLiked();
            if (liked != lastState) {
                activity.getEvent().setLiked(liked);
                application.getEventBus().post(new BusEventFeedCountersChanged());
            }
        }
    }

    private void setEventPinned(FeedActivity activity, boolean pin) {
        if (activity != null) {
            boolean lastState = activity.getEvent().isPinned();
            if (pin != lastState) {
                activity.getEvent().setPinned(pin);
                application.getEventBus().post(new BusEventFeedCountersChanged());
            }
        }
    }

    /**
     * refreshLikesCount runs before setEventLiked, so the server's like count is already stored
     * when the counters-changed event is posted.
     */
    public void onServerAction(AddLikeEventAction action) {
        if (action.isSuccess()) {
            FeedActivity activity = action.getActivity();
            if (activity != null) {
                refreshLikesCount(activity, action.getResponse().getData());
                setEventLiked(activity, true);
            }
        }
    }

    public void onServerAction(UnLikeEventAction action) {
        if (action.isSuccess()) {
            FeedActivity activity = action.getActivity();
            if (activity != null) {
                refreshLikesCount(activity, action.getResponse().getData());
                setEventLiked(activity, false);
            }
        }
    }

    private void refreshLikesCount(FeedActivity activity, FeedCountersData data) {
        activity.getEvent().setCountLikes(data.getCounters().getCountLikes());
    }

    /**
     * Follows the same order as the like handlers: the pin count comes from the response first,
     * then the pinned flag and its change event.
     */
    public void onServerAction(AddPinEventAction action) {
        if (action.isSuccess()) {
            FeedActivity activity = action.getActivity();
            if (activity != null) {
                refreshPinsCount(activity, action.getResponse().getData());
                setEventPinned(action.getActivity(), true);
            }
        }
    }

    public void onServerAction(UnPinEventAction action) {
        if (action.isSuccess()) {
            FeedActivity activity = action.getActivity();
            if (activity != null) {
                refreshPinsCount(activity, action.getResponse().getData());
                setEventPinned(action.getActivity(), false);
            }
        }
    }

    private void refreshPinsCount(FeedActivity activity, FeedCountersData data) {
        activity.getEvent().setCountPins(data.getCounters().getCountPins());
    }

    /**
     * Merges a feed page into items. Example: items is [X] and the response is [A, B, C], where B
     * has X's event id. The response is reversed in place to [C, B, A] and converted to [C', X,
     * A'], with X refreshed through cloneData. removeAll drops X because it is already held, and
     * [C', A'] is inserted at index 0, giving [C', A', X]. A null activities list leaves items
     * untouched.
     */
    public void onServerAction(FeedAction action) {
        if (action.isSuccess()) {
            List<FeedActivity> itemsList = action.getResponse().getData().getActivities();
            if (itemsList != null) {
                Collections.reverse(itemsList);
                List<SDKFeedActivity> newItems = convertFeedActivities(itemsList);
                newItems.removeAll(items);
                items.addAll(0, newItems);
            }
        }
    }

    /**
     * Only the comment counter is updated, and no counters-changed event is posted. Missing data
     * or counters keep the old count.
     */
    public void onServerAction(SendEventCommentAction action) {
        if (action.isSuccess()) {
            FeedActivity activity = action.getActivity();
            if (activity != null) {
                SendEventResponseData countersData = action.getResponse().getData();
                if (countersData != null && countersData.getCounters() != null) {
                    activity.getEvent().setCountComments(countersData.getCounters().getCountComments());
                }
            }
        }
    }

    /**
     * The plural form is chosen from the exact counter, while the text placed into it is the
     * shortened form from getFormattedCount.
     */
    public String getFormattedCountString(int counter, int resourceId) {
        String formattedCount = application.getResources().getQuantityString(resourceId, counter, getFormattedCount(counter));

        return formattedCount;
    }

    /**
     * Examples: 999 gives "999"; 1500 becomes 1.5 under "#.#k", giving "1.5k"; 250000 gives "250k"
     * with no decimal; 1234567 becomes 1.234567, shown as "1.2M". DecimalFormat uses the default
     * locale, so the decimal separator may differ.
     */
    public String getFormattedCount(int counter) {
        String formattedCount = null;

        if (counter < 1000) formattedCount = String.format("%d", counter);
        else if (counter < 100000) formattedCount = new DecimalFormat("#.#k").format(counter / 1000f);
        else if (counter < 1000000) formattedCount = new DecimalFormat("#k").format(counter / 1000f);
        else formattedCount = new DecimalFormat("#.#M").format(counter / 1000000f);

        return formattedCount;
    }

    /**
     * Keeps input order and returns one SDKFeedActivity per input. Known events are refreshed in
     * place rather than replaced, so references held elsewhere stay valid.
     */
    public List<SDKFeedActivity> convertFeedActivities(List<FeedActivity> activities) {
        List<SDKFeedActivity> sdkFeedActivities = new ArrayList<SDKFeedActivity>();
        for (FeedActivity activity : activities) {
            SDKFeedActivity sdkActivity = findActivityById(activity.getEvent().getId());
            if (sdkActivity == null) {
                sdkActivity = convertFeedActivity(activity);
            } else {
                sdkActivity.cloneData(activity);
            }
            sdkFeedActivities.add(sdkActivity);
        }

        return sdkFeedActivities;
    }

    /**
     * Reuses the UserManager's existing User for the author id when there is one, and otherwise
     * converts the API user. An activity without a user gets a null author.
     */
    private SDKFeedActivity convertFeedActivity(FeedActivity activity) {
        User sdkUser = null;

        if (activity.getUser() != null) {
            sdkUser = application.getUserManager().findUserById(activity.getUser().getId());
            if (sdkUser == null) {
                sdkUser = application.getUserManager().convertPhoenixUser(activity.getUser());
            }
        }

        return new SDKFeedActivity(sdkUser, activity.getEvent());
    }

    /**
     * Clearing the feed on logout keeps the previous account's items out of the next session.
     */
    public void onEvent(BusEventLogout event) {
        items.clear();
    }
}
