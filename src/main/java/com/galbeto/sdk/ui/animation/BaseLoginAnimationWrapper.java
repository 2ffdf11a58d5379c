package com.galbeto.sdk.ui.animation;

import android.content.Context;
import android.view.View;

import com.galbeto.sdk.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Base of the animated login screen. rootView is the auth screen's root; before login the
 * animation container fades in while the stored session is checked, and a subclass plays its own
 * animation after login, keeping it in afterLoginAnimationSet and calling the listener at the end.
 */
public abstract class BaseLoginAnimationWrapper {

    private static final long BEFORE_LOGIN_FADE_DURATION = 500;

    protected final View rootView;
    protected final Context context;
    protected AnimatorSet afterLoginAnimationSet;

    public BaseLoginAnimationWrapper(View rootView) {
        this.rootView = rootView;
        this.context = rootView.getContext();
    }

    public void animateBeforeLogin() {
        View container = rootView.findViewById(R.id.login_animation_container);
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(container, "alpha", 0f, 1f);
            fadeIn.setDuration(BEFORE_LOGIN_FADE_DURATION);
            fadeIn.start();
        }
    }

    public abstract void animateAfterLogin(Animator.AnimatorListener animationListener);
}
