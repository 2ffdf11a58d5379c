/*
 * Configures the base section for an event's pins. It supplies the pin count, the pin icon and
 * plural, FeedActionPinView rows, and a runnable that requests the next page of pins through the
 * network manager.
 */
package com.galbeto.sdk.model.feed;

import android.view.View;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.widget.feed.BaseFeedActionView;
import com.galbeto.sdk.ui.widget.feed.FeedActionPinView;

import tn.phoenix.api.data.feed.FeedActivity;

public class FeedPinsListSection extends BaseFeedActionsListSection {
    public FeedPinsListSection(DatingApplication application, FeedActivity activity, View.OnClickListener sectionClickListener) {
        super(application, activity, sectionClickListener);
    }

    @Override
    protected int getEventsCount() {
        return activity.getEvent().getCountPins();
    }

    @Override
    protected Runnable getLoadMoreRunnable() {
        return loadMorePins;
    }

    @Override
    protected int getSectionIcon() {
        return R.drawable.ic_event_comment_section_pin;
    }

    @Override
    protected int getSectionPlurals() {
        return R.plurals.feed_counter_action_pin;
    }

    @Override
    public BaseFeedActionView createFeedActionView() {
        return new FeedActionPinView(application);
    }

    /**
     * Reads lastLoadedPage each time it runs, so with lastLoadedPage at 0 it asks for page 1 for
     * this event's id; it only sends the request, and any response is handled outside this class.
     */
    private Runnable loadMorePins = new Runnable() {
        @Override
        public void run() {
            application.getNetworkManager().requestPinsForEvent(activity.getEvent().getId(), lastLoadedPage + 1);
        }
    };
}
