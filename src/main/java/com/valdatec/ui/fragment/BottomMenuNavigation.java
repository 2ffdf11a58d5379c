/*
 * Adds counter animations to the SDK bottom menu. Each time the chat or activities counter is set,
 * its count view animates for a positive count and stops otherwise, and both stop on pause. The
 * animation manager is assigned only in onActivityCreated, so the counter setters and onPause
 * depend on that having run first.
 */
package com.valdatec.ui.fragment;

import android.os.Bundle;

import com.galbeto.sdk.ui.widget.NavigationButton;
import com.valdatec.manager.AnimationManager;

public class BottomMenuNavigation extends com.galbeto.sdk.ui.fragment.BottomMenuNavigation {

    private AnimationManager animationManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.animationManager = (AnimationManager) application.getAnimationManager();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both animations stop whatever the counts are. In this class they start again only when a
        // counter setter is next called.
        animationManager.cancelCounterAnimation(buttonActivities.getCountView());
        animationManager.cancelCounterAnimation(buttonChat.getCountView());
    }

    @Override
    protected void setChatCounter(int count) {
        super.setChatCounter(count);

        updateCounterAnimation(count, buttonChat);
    }

    @Override
    protected void setActivitiesCounter(int count) {
        super.setActivitiesCounter(count);

        updateCounterAnimation(count, buttonActivities);
    }

    /**
     * Shared by both counter setters. For example, a count of 2 animates the button's count view,
     * and 0 or any negative count cancels it.
     */
    private void updateCounterAnimation(int count, NavigationButton button) {

        if (count > 0) {
            animationManager.animateCounter(button.getCountView());
        } else {
            animationManager.cancelCounterAnimation(button.getCountView());
        }

    }

}
