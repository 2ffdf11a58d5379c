/*
 * Draws a feed item for a status update: actions, counters and the status text from the event's
 * attachment. Tapping the status opens the status screen for the inherited activity and posts
 * BusEventFeedItemClicked. The title is a format string filled with a gendered pronoun. Callers
 * can hide the comment button or the whole counters section after init.
 */
package com.galbeto.sdk.ui.widget.feed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.feed.BusEventFeedItemClicked;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.SDKFeedActivity;

import tn.phoenix.api.data.feed.event.FeedAttachUpdateStatus;

public class FeedItemUpdateStatus extends BaseFeedListItem {

    private FeedActionsSection actionsSection;
    private FeedEventCountersSection countersSection;

    private TextView statusView;

    public FeedItemUpdateStatus(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        actionsSection = (FeedActionsSection) findViewById(R.id.actions_section);
        statusView = (TextView) findViewById(R.id.item_status);
        countersSection = (FeedEventCountersSection) findViewById(R.id.event_counters);
    }

    @Override
    public void bindActivity(SDKFeedActivity activity) {
        super.bindActivity(activity);

        countersSection.bindActivity(activity);
        actionsSection.bindActivity(activity);

        // When the attach is null the status view is left as it was, with its earlier text and
        // listener.
        FeedAttachUpdateStatus attach = (FeedAttachUpdateStatus) activity.getEvent().getAttach();
        if (attach != null) {
            statusView.setOnClickListener(statusClickListener);
            statusView.setText(attach.getStatus());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_feed_update_status;
    }


    @Override
    protected String getStatus(SDKFeedActivity activity) {
        // MALE picks the "his" string, any other gender value including null picks "her"; the
        // pronoun then fills the update-status title format.
        Gender gender = activity.getSdkUser().getVCard().getGender();
        int i;
        if (gender == Gender.MALE) {
            i = R.string.feed_title_his;
        }else{
            i = R.string.feed_title_her;
        }
        String pronoun = getContext().getString(i);

        String status = String.format(getContext().getString(R.string.feed_title_update_status), pronoun);
        return status;
    }

    private View.OnClickListener statusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            application.getFragmentMediator().showFeedStatus(activity);
            application.getEventBus().post(new BusEventFeedItemClicked(activity));
        }
    };

    /**
     * Needs init to have run, since actionsSection is found there.
     */
    public void hideCommentButton(){
        actionsSection.setCommentSectionVisibility(false);
    }

    /**
     * GONE removes the counters from layout, not only from sight; nothing here shows them again.
     */
    public void hideCountersSection(){
        countersSection.setVisibility(GONE);
    }
}
