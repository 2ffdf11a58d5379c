/*
 * Configures the base section for an event's comments. It supplies the comment count, the comment
 * icon and plural, FeedActionCommentView rows, and a runnable that requests the next page of
 * comments through the network manager.
 */
package com.galbeto.sdk.model.feed;

import android.view.View;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.widget.feed.BaseFeedActionView;
import com.galbeto.sdk.ui.widget.feed.FeedActionCommentView;

import tn.phoenix.api.data.feed.FeedActivity;

public class FeedCommentsListSection extends BaseFeedActionsListSection {
    public FeedCommentsListSection(DatingApplication application, FeedActivity activity, View.OnClickListener sectionClickListener) {
        super(application, activity, sectionClickListener);
    }

    @Override
    protected int getEventsCount() {
        return activity.getEvent().getCountComments();
    }

    @Override
    protected Runnable getLoadMoreRunnable() {
        return loadMoreComments;
    }

    @Override
    protected int getSectionIcon() {
        return R.drawable.ic_event_comment_section_comment;
    }

    @Override
    protected int getSectionPlurals() {
        return R.plurals.feed_counter_action_comment;
    }

    @Override
    public BaseFeedActionView createFeedActionView() {
        return new FeedActionCommentView(application);
    }

    /**
     * Reads lastLoadedPage each time it runs, so with lastLoadedPage at 0 it requests page 1 for
     * this event's id; it only sends the request, and any response is handled outside this class.
     */
    private Runnable loadMoreComments = new Runnable() {
        @Override
        public void run() {
            application.getNetworkManager().requestCommentsForEvent(activity.getEvent().getId(), lastLoadedPage + 1);
        }
    };
}
