/*
 * Draws a feed item for a newly registered user, with a fixed title and a FeedUserActions section
 * bound to the same activity.
 */
package com.galbeto.sdk.ui.widget.feed;

import android.content.Context;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.SDKFeedActivity;

public class FeedItemUserRegistered extends BaseFeedListItem{

    private FeedUserActions actionsSection;

    public FeedItemUserRegistered(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_feed_user_registered;
    }

    @Override
    protected String getStatus(SDKFeedActivity activity) {
        return getContext().getString(R.string.feed_title_user_registered);
    }

    @Override
    protected void init() {
        super.init();
        actionsSection = (FeedUserActions) findViewById(R.id.actions_section);
    }

    @Override
    public void bindActivity(SDKFeedActivity activity) {
        super.bindActivity(activity);
        // Binding the actions section passes the activity's user to the inherited bindData.
        actionsSection.bindActivity(activity);
    }
}
