/*
 * Reuses the search-list user action section in the feed, with its own layout and the FEED
 * tracking category. It is bound to a feed activity through that activity's user. The wink button
 * text follows its state: a successful click disables it and shows the winked label.
 */
package com.galbeto.sdk.ui.widget.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.SDKFeedActivity;
import com.galbeto.sdk.ui.widget.SearchListUserActionsSection;

public class FeedUserActions extends SearchListUserActionsSection {

    private SDKFeedActivity activity;

    public FeedUserActions(Context context) {
        super(context);
    }

    public FeedUserActions(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedUserActions(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void inflateLayout() {
        // Uses the inherited context field; the category is set here so it is in place before any
        // bind.
        inflate(context, R.layout.section_feed_user_actions, this);
        setCategory(GATracking.Category.FEED);
    }

    public void bindActivity(SDKFeedActivity activity) {
        this.activity = activity;
        // The inherited user field must be set before bindData, which is passed the same user.
        user = activity.getSdkUser();
        bindData(user);
    }

    @Override
    protected void onWinkClick(View v) {
        super.onWinkClick(v);
        // Disabling right after the base click also swaps the label to the winked text.
        disableWinkButton();
    }

    @Override
    protected void enableWinkButton() {
        super.enableWinkButton();
        ((TextView) winkButton).setText(R.string.wink);
    }

    @Override
    protected void disableWinkButton() {
        super.disableWinkButton();
        ((TextView) winkButton).setText(R.string.feed_action_winked);
    }
}
