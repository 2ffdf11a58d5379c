/*
 * Detects vertical flings over this layout and reports them to a SimpleSwipeGestureListener as top
 * or bottom swipes. Every touch goes through dispatchTouchEvent into a GestureDetectorCompat built
 * on attach. It then goes on to the normal RelativeLayout dispatch, so children still get events.
 * The fling callback checks pixel thresholds read from resources. When a list view is present, it
 * also checks WidgetUtil.canScrollList and the scroll state captured by the scroll listener before
 * reporting.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.galbeto.sdk.R;
import com.galbeto.sdk.listener.SimpleSwipeGestureListener;
import com.galbeto.sdk.util.WidgetUtil;

/**
 * This is relative layout for detecting swipes.
 * It will detect swipes to the top and bottom OF THE LIST ONLY, so if list is scrolled in the middle then swipes will
 * be ignored
 */
public class SwipeDetectRelativeLayout extends RelativeLayout {
    private final String TAG = "SwipeDetector";
    private GestureDetectorCompat gestureDetector;
    private SimpleSwipeGestureListener externalGestureListener;
    private AbsListView listView;
    /**
     * Snapshot of WidgetUtil.canScrollList(listView, false), taken at each scroll-state change; a
     * bottom swipe is reported only while it is false.
     */
    private boolean lastCanScrollDown;
    /**
     * Minimum need velocity of the fling in PIXELS per SECOND
     */
    private int MIN_FLING_VELOCITY;
    /**
     * Minimum vertical travel in pixels between the fling's down and up events, read from the
     * MinSwipeDetectDistance dimension.
     */
    private int MIN_SWIPE_DISTANCE;

    public SwipeDetectRelativeLayout(Context context) {
        super(context);
        setClickable(true);
        MIN_FLING_VELOCITY = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        MIN_SWIPE_DISTANCE = getResources().getDimensionPixelSize(R.dimen.MinSwipeDetectDistance);
    }

    /**
     * Used for XML inflation; the thresholds are read in onFinishInflate instead of here.
     */
    public SwipeDetectRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The scaled minimum is already in pixels, so it is used as is.
        MIN_FLING_VELOCITY = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        MIN_SWIPE_DISTANCE = getResources().getDimensionPixelSize(R.dimen.MinSwipeDetectDistance);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Created on each attach; dispatchTouchEvent feeds it every event.
        gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);
    }

    /**
     * Receives onSwipeTop and onSwipeBottom; it must be set before a qualifying fling arrives,
     * because onFling calls it with no null check.
     */
    public void setExternalGestureListener(SimpleSwipeGestureListener externalGestureListener) {
        this.externalGestureListener = externalGestureListener;
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Both travel and velocity must exceed their minimums. For example, a down at y=100
            // and an up at y=400 give diffY=300, which passes if MinSwipeDetectDistance resolves
            // to fewer pixels and |velocityY| is above the scaled minimum.
            int diffY = (int) (e2.getY() - e1.getY());
            if (Math.abs(diffY) > MIN_SWIPE_DISTANCE && Math.abs(velocityY) > MIN_FLING_VELOCITY) {
                // Positive velocityY is downward finger motion. It counts as a bottom swipe only
                // if the list cannot scroll in the canScrollList(false) direction now and could
                // not at the last scroll-state change.
                if (velocityY > 0 && !(listView != null && WidgetUtil.canScrollList(listView, false))) {
                    if (!lastCanScrollDown) {
                        Log.d(TAG, "Swipe: bottom");
                        externalGestureListener.onSwipeBottom();
                    }
                } else if (velocityY < 0) {
                    // Negative velocityY is upward motion; with no list view, the top is treated
                    // as reached.
                    boolean topReached = !(listView != null && WidgetUtil.canScrollList(listView, true));
                    if (topReached) {
                        Log.d(TAG, "Swipe: top");
                        externalGestureListener.onSwipeTop();
                    }
                }
            }

            // Always consumes the fling; dispatchTouchEvent ignores the detector's result anyway.
            return true;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is discarded and the event still goes to super, so gesture
        // detection never keeps children from handling touches.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Refreshed only when the scroll state changes, not on every scroll offset.
            lastCanScrollDown = WidgetUtil.canScrollList(listView, false);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
}
