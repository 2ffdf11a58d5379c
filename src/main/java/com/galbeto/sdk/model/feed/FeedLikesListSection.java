/*
 * Configures the base section for an event's likes. It supplies the like count, the like icon and
 * plural, FeedActionLikeView rows, and a runnable that requests the next page of likes through the
 * network manager.
 */
package com.galbeto.sdk.model.feed;

import android.view.View;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.widget.feed.BaseFeedActionView;
import com.galbeto.sdk.ui.widget.feed.FeedActionLikeView;

import tn.phoenix.api.data.feed.FeedActivity;

public class FeedLikesListSection extends BaseFeedActionsListSection {
    public FeedLikesListSection(DatingApplication application, FeedActivity activity, View.OnClickListener sectionClickListener) {
        super(application, activity, sectionClickListener);
    }

    @Override
    protected int getEventsCount() {
        return activity.getEvent().getCountLikes();
    }

    @Override
    protected Runnable getLoadMoreRunnable() {
        return loadMoreLikes;
    }

    @Override
    protected int getSectionIcon() {
        return R.drawable.ic_event_comment_section_like;
    }

    @Override
    protected int getSectionPlurals() {
        return R.plurals.feed_counter_action_like;
    }

    @Override
    public BaseFeedActionView createFeedActionView() {
        return new FeedActionLikeView(application);
    }

    /**
     * Reads lastLoadedPage each time it runs, so with lastLoadedPage at 2 it asks for page 3 for
     * this event's id; it only sends the request, and any response is handled outside this class.
     */
    private Runnable loadMoreLikes = new Runnable() {
        @Override
        public void run() {
            application.getNetworkManager().requestLikesForEvent(activity.getEvent().getId(), lastLoadedPage + 1);
        }
    };
}
