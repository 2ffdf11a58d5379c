/*
 * Adds a periodic shake effect for counter views on top of the SDK animation manager, and turns on
 * the animated login with a custom veil wrapper. Callers register a counter with animateCounter
 * and remove it with cancelCounterAnimation. A single repeating main-thread task shakes every
 * registered counter that is on screen every 4000 ms. The task stops itself once the list is
 * empty.
 */
package com.valdatec.manager;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galbeto.sdk.ui.animation.BaseLoginAnimationWrapper;
import com.galbeto.sdk.util.WidgetUtil;
import com.valdatec.R;
import com.valdatec.ui.animation.LoginAnimationWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazy singleton behind a private constructor; getInstance creates the instance on first use and
 * returns it afterwards.
 */
public class AnimationManager extends com.galbeto.sdk.manager.AnimationManager {
    private static AnimationManager instance;
    private AnimationManager() {

    }

    public static AnimationManager getInstance() {
        if (instance == null) {
            instance = new AnimationManager();
        }
        return instance;
    }

    @Override
    public boolean isAnimatedLoginAvailable() {
        return true;
    }

    @Override
    protected BaseLoginAnimationWrapper createLoginAnimationWrapper(View veil) {
        return new LoginAnimationWrapper(veil);
    }
    
    /**
     * Created only on the first counter call, so no Handler is allocated until a counter is
     * animated.
     */
    private ShakeAnimator shakeAnimator;

    public void animateCounter(View counter) {
        getShakeAnimator().animateCounter(counter);
    }

    public void cancelCounterAnimation(View counter) {
        getShakeAnimator().cancelCounterAnimation(counter);
    }

    private ShakeAnimator getShakeAnimator() {
        if (shakeAnimator == null) {
            shakeAnimator = new ShakeAnimator();
        }
        return shakeAnimator;
    }

    /**
     * Keeps the registered counter views and one self-reposting Runnable, with
     * isAnimationScheduled ensuring at most one pending post at a time.
     */
    private class ShakeAnimator {
        /**
         * Delay in milliseconds both before the first shake and between shakes.
         */
        private final int ANIMATION_PERIOD = 4000;
        private boolean isAnimationScheduled;

        private List<View> viewsList;

        private Handler handler;

        public ShakeAnimator() {
            viewsList = new ArrayList<View>();

            handler = new Handler(Looper.getMainLooper());
        }

        /**
         * A view already in the list is ignored, so registering it twice neither duplicates it nor
         * posts a second runnable. For example, adding counter A then counter B posts only once,
         * and about 4000 ms later both shake together.
         */
        public void animateCounter(View counter) {
            if (!viewsList.contains(counter)) {
                viewsList.add(counter);

                if (!isAnimationScheduled) {
                    isAnimationScheduled = true;
                    handler.postDelayed(runAnimations, ANIMATION_PERIOD);
                }
            }
        }

        /**
         * Runs on the main looper. Each run reposts itself while any view remains, so the shakes
         * keep repeating until the list is emptied.
         */
        private Runnable runAnimations = new Runnable() {
            @Override
            public void run() {
                // Reaching an empty list clears the flag without reposting, so the next
                // animateCounter call starts a new cycle.
                if (viewsList.isEmpty()) {
                    isAnimationScheduled = false;
                } else {
                    for (View viewCounter : viewsList) {
                        boolean isOnScreen = WidgetUtil.isViewOnScreen(viewCounter);
                        // Off-screen counters are skipped for this tick but stay registered and
                        // are checked again on the next one.
                        if (isOnScreen) {
                            Animation shake = AnimationUtils.loadAnimation(viewCounter.getContext(), R.anim.counter_shake);
                            viewCounter.startAnimation(shake);
                        }
                    }
                    handler.postDelayed(runAnimations, ANIMATION_PERIOD);
                }
            }
        };

        /**
         * Removing the last view cancels the pending runnable and clears the flag. With A and B
         * registered, removing A keeps the shaking going for B.
         */
        public void cancelCounterAnimation(View counter) {
            viewsList.remove(counter);
            if (viewsList.isEmpty()) {
                isAnimationScheduled = false;
                handler.removeCallbacks(runAnimations);
            }
        }
    }
}
