/*
 * Slides one view between its resting place and a spot just outside its parent on one side. It
 * animates translationX for LEFT and RIGHT and translationY for TOP and BOTTOM. isVisible holds
 * the state last asked for, so a second showView or hideView in a row returns at once. The hidden
 * offset is worked out again on each call from the parent's current size.
 */
package com.galbeto.sdk.ui.widget.util;

import android.view.View;

import com.galbeto.sdk.listener.SimpleAnimatorListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Slides a view in from its side and back out again. The view is GONE while hidden.
 */
public class ViewTranslateHelper {

    private static final long DURATION = 300;

    private final ViewTranslateFactory.Direction direction;
    private final View view;
    /**
     * Set as soon as a show or hide is asked for, before its 300 ms animation ends.
     */
    private boolean isVisible;

    public ViewTranslateHelper(ViewTranslateFactory.Direction direction, View view, boolean hideOnStart) {
        this.direction = direction;
        this.view = view;
        isVisible = !hideOnStart;
        if (hideOnStart) {
            view.setVisibility(View.GONE);
        }
    }

    public boolean isViewVisible() {
        return isVisible;
    }

    public void showView() {
        if (isVisible) {
            return;
        }
        isVisible = true;
        // Made VISIBLE before the slide starts, since a GONE view would not draw while it moves
        // in.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, getProperty(), getHiddenOffset(), 0);
        animator.setDuration(DURATION);
        animator.start();
    }

    public void hideView() {
        if (!isVisible) {
            return;
        }
        isVisible = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, getProperty(), 0, getHiddenOffset());
        animator.setDuration(DURATION);
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A show that started meanwhile keeps the view visible.
                if (!isVisible) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }

    private String getProperty() {
        return direction == ViewTranslateFactory.Direction.LEFT
                || direction == ViewTranslateFactory.Direction.RIGHT ? "translationX" : "translationY";
    }

    private float getHiddenOffset() {
        View parent = (View) view.getParent();
        // Before layout the parent measures 0, so the screen size is used instead; for RIGHT in a
        // 1080-pixel-wide parent the view slides between translationX 1080 and 0.
        int width = parent != null && parent.getWidth() > 0 ? parent.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int height = parent != null && parent.getHeight() > 0 ? parent.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        switch (direction) {
            case LEFT:
                return -width;
            case RIGHT:
                return width;
            case TOP:
                return -height;
            default:
                // BOTTOM lands here, with a positive offset that pushes the view below the parent.
                return height;
        }
    }
}
