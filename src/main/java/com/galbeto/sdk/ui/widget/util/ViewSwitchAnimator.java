/*
 * Cross-fades two views while the height of oldView's container moves in step. switchViews runs
 * three 300 ms animations together in one AnimatorSet: the parent's height goes from heightFrom to
 * heightTo, oldView fades from 1 to 0 and newView from 0 to 1. A listener on the set makes newView
 * VISIBLE when it starts. When it ends, the listener hides oldView and returns the parent's height
 * to WRAP_CONTENT.
 */
package com.galbeto.sdk.ui.widget.util;

import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.listener.SimpleAnimatorListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Cross-fades from one container to another while the height of the parent changes from
 * heightFrom to heightTo.
 */
public class ViewSwitchAnimator {

    private static final long DURATION = 300;

    public static void switchViews(final View oldView, final View newView, int heightFrom, int heightTo) {
        // The parent comes from oldView; if oldView is not attached this is null, and only the two
        // fades run.
        final View parent = (View) oldView.getParent();
        ValueAnimator heightAnimator = ValueAnimator.ofInt(heightFrom, heightTo);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (parent != null) {
                    ViewGroup.LayoutParams params = parent.getLayoutParams();
                    // Each frame writes the animated int into the parent's layout params, and
                    // setLayoutParams makes the parent lay out again at that height.
                    params.height = (Integer) animation.getAnimatedValue();
                    parent.setLayoutParams(params);
                }
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(heightAnimator,
                ObjectAnimator.ofFloat(oldView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(newView, "alpha", 0f, 1f));
        set.setDuration(DURATION);
        set.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the start so the fade-in can be seen, since a GONE view draws
                // nothing.
                newView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                oldView.setVisibility(View.GONE);
                if (parent != null) {
                    ViewGroup.LayoutParams params = parent.getLayoutParams();
                    // Clearing the fixed height lets the parent size itself to newView again;
                    // oldView is left GONE with alpha 0.
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    parent.setLayoutParams(params);
                }
            }
        });
        set.start();
    }
}
