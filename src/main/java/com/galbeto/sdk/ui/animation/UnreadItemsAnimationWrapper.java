package com.galbeto.sdk.ui.animation;

import android.view.View;
import android.widget.TextView;

import com.galbeto.sdk.listener.SimpleAnimatorListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Drives the "new items" badge over a list: it fades in with the count while items are unread
 * and fades out at zero. A tap on it runs the given listener.
 */
public class UnreadItemsAnimationWrapper {

    private static final long FADE_DURATION = 300;

    private final TextView counterView;
    private int pluralsResId;
    private int currentCount;

    public UnreadItemsAnimationWrapper(TextView counterView, View.OnClickListener clickListener) {
        this.counterView = counterView;
        counterView.setOnClickListener(clickListener);
        counterView.setVisibility(View.GONE);
    }

    /**
     * With a plurals resource the text reads like "3 new events"; without one it is the count.
     */
    public void setPluralsResId(int pluralsResId) {
        this.pluralsResId = pluralsResId;
    }

    public void updateMessagesCount(int count) {
        int oldCount = currentCount;
        currentCount = count;
        if (count > 0) {
            counterView.setText(pluralsResId != 0
                    ? counterView.getResources().getQuantityString(pluralsResId, count, count)
                    : String.valueOf(count));
            if (oldCount <= 0) {
                show();
            }
        } else if (oldCount > 0) {
            hide();
        }
    }

    private void show() {
        counterView.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(counterView, "alpha", 0f, 1f);
        animator.setDuration(FADE_DURATION);
        animator.start();
    }

    private void hide() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(counterView, "alpha", 1f, 0f);
        animator.setDuration(FADE_DURATION);
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A count that arrived during the fade keeps the badge.
                if (currentCount <= 0) {
                    counterView.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }
}
