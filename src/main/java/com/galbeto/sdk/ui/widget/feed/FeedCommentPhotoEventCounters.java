/*
 * Counters section for the photo-event comment screen. It uses its own layout and forces each
 * counter visible after the parent's setCounter runs.
 */
package com.galbeto.sdk.ui.widget.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galbeto.sdk.R;

public class FeedCommentPhotoEventCounters extends FeedEventCountersSection{

    public FeedCommentPhotoEventCounters(Context context) {
        super(context);
    }

    public FeedCommentPhotoEventCounters(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedCommentPhotoEventCounters(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.section_photo_event_counters;
    }

    /**
     * super runs first and visibility is set afterwards, so the counter ends up visible whatever
     * visibility the parent chose for it.
     */
    @Override
    protected void setCounter(TextView counterView, int number, int contentDescriptionResId) {
        super.setCounter(counterView, number, contentDescriptionResId);
        counterView.setVisibility(View.VISIBLE);
    }

}
