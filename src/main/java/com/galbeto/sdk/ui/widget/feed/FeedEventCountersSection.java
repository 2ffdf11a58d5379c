/*
 * Shows the like, pin and comment counts of one feed activity, each in its own text view, and
 * hides any counter whose count is not above zero. The counts are read again from the bound
 * activity's event on every refresh, so bindActivity must come first; until then refreshes do
 * nothing. While attached to a window the view listens on the application event bus for counter
 * changes and redraws on each one. The formatting of each number comes from the application's news
 * feed manager with a plural resource.
 */
package com.galbeto.sdk.ui.widget.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventFeedCountersChanged;
import com.galbeto.sdk.model.SDKFeedActivity;

import tn.phoenix.api.data.feed.event.FeedEvent;

public class FeedEventCountersSection extends LinearLayout {

    private DatingApplication application;

    private SDKFeedActivity activity;
    private TextView likesCount;
    private TextView commentsCount;
    private TextView pinsCount;

    public FeedEventCountersSection(Context context) {
        super(context);
        init();
    }

    public FeedEventCountersSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeedEventCountersSection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor runs this, so the three counter views and the application reference exist
     * before any bind or bus event; the layout is inflated into this view itself, which is why
     * findViewById finds the counters.
     */
    private void init() {
        inflate(getContext(), getLayoutId(), this);
        application = (DatingApplication) getContext().getApplicationContext();

        likesCount = (TextView) findViewById(R.id.likes_counter);
        commentsCount = (TextView) findViewById(R.id.comments_counter);
        pinsCount = (TextView) findViewById(R.id.pins_counter);
    }

    /**
     * An override must return a layout that still holds the likes, comments and pins counter ids,
     * or init gets null views.
     */
    protected int getLayoutId() {
        return R.layout.section_feed_counters;
    }

    public void bindActivity(SDKFeedActivity activity) {
        this.activity = activity;
        refreshCounters();
    }

    private void refreshCounters() {
        if (activity != null) {
            FeedEvent event = activity.getEvent();

            // Each call fetches the count from the event at this moment, so the same bound
            // activity shows new numbers after its event is updated and a refresh runs.
            setCounter(likesCount, event.getCountLikes(), R.plurals.feed_likes_count);
            setCounter(pinsCount, event.getCountPins(), R.plurals.feed_pins_count);

            setCounter(commentsCount, event.getCountComments(), R.plurals.feed_comments_count);
        }
    }

    /**
     * The text is set even when the view is hidden; a count of 3 shows the formatted plural and is
     * VISIBLE, while 0 or any negative count gives GONE.
     */
    protected void setCounter(TextView counterView, int count, int resourceId) {
        String counterString = application.getNewsFeedManager().getFormattedCountString(count, resourceId);
        counterView.setText(counterString);
        counterView.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment, so only views on screen react to counter changes and
        // the bus drops this view again on detach.
        application.getEventBus().register(this, BusEventFeedCountersChanged.class);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        application.getEventBus().unregister(this);
    }

    /**
     * The event's contents are not read: any counters-changed post refreshes every attached
     * section from its own bound activity.
     */
    public void onEvent(BusEventFeedCountersChanged event) {
        refreshCounters();
    }
}
