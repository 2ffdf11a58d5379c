/*
 * Plays the post-login animation. The logo jumps up and then falls downward while the text fades
 * out, and a blackout layer darkens at the same time. All parts run as one set kept in the
 * inherited afterLoginAnimationSet field, with the caller's listener attached.
 */
package com.valdatec.ui.animation;

import android.view.View;

import com.galbeto.sdk.ui.animation.BaseLoginAnimationWrapper;
import com.galbeto.sdk.util.Utils;
import com.valdatec.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class LoginAnimationWrapper extends BaseLoginAnimationWrapper {

    /**
     * Durations are in milliseconds. The jump translation is in the same pixel units as the view's
     * translationY.
     */
    private final long ANIMATION_LOGO_JUMP_DURATION     = 500;
    private final long ANIMATION_LOGO_FALL_DURATION     = 1000;
    private final long ANIMATION_LOGO_JUMP_TRANSLATION  = 100;

    public LoginAnimationWrapper(View rootView) {
        super(rootView);
    }

    @Override
    public void animateAfterLogin(Animator.AnimatorListener animationListener) {

        View loginAnimationLogo         = rootView.findViewById(R.id.login_animation_logo);

        View loginAnimationText = rootView.findViewById(R.id.login_animation_text);

        View loginAnimationBlackout     = rootView.findViewById(R.id.login_animation_blackout);

        View loginAnimationContainer    = rootView.findViewById(R.id.login_animation_container);

        // move login logo
        AnimatorSet logoAnimationSet = new AnimatorSet();

        ValueAnimator logoUpAnimation = ObjectAnimator.ofFloat(loginAnimationLogo, "translationY", 0, -ANIMATION_LOGO_JUMP_TRANSLATION);
        logoUpAnimation.setDuration(ANIMATION_LOGO_JUMP_DURATION);

        // Fall target worked through with a 1920 px screen and a 600 px container: (1920 - 600) /
        // 2 + 600 + 100 = 1360. The fall starts from -100, so the logo travels 1460 px in 1000 ms.
        long fallTranslation = (Utils.getScreenHeight(context) - loginAnimationContainer.getHeight()) / 2 + loginAnimationContainer.getHeight() + ANIMATION_LOGO_JUMP_TRANSLATION;
        ValueAnimator logoDownAnimation = ObjectAnimator.ofFloat(loginAnimationLogo, "translationY", -ANIMATION_LOGO_JUMP_TRANSLATION, fallTranslation);
        logoDownAnimation.setDuration(ANIMATION_LOGO_FALL_DURATION);

        // Jump then fall gives 500 + 1000 = 1500 ms, which matches the blackout's duration. The
        // 500 ms text fade runs alongside the jump only.
        logoAnimationSet.playSequentially(logoUpAnimation, logoDownAnimation);

        // text
        ValueAnimator textDisappearAnimation = ObjectAnimator.ofFloat(loginAnimationText, "alpha", 1, 0);
        textDisappearAnimation.setDuration(500);

        AnimatorSet moveAnimationSet = new AnimatorSet();
        moveAnimationSet.playTogether(logoAnimationSet, textDisappearAnimation);

        // bg blackout
        long blackoutAnimationDuration = 1500;
        // The blackout has three keyframes: alpha goes from 0 to 0.4 to 0.8 over 1500 ms. It ends
        // at 0.8, not fully opaque.
        ValueAnimator bgBlackoutAnimation = ObjectAnimator.ofFloat(loginAnimationBlackout, "alpha", 0, 0.4f, 0.8f);
        bgBlackoutAnimation.setDuration(blackoutAnimationDuration);

        afterLoginAnimationSet = new AnimatorSet();
        afterLoginAnimationSet.playTogether(moveAnimationSet, bgBlackoutAnimation);
        // The listener sits on the outermost set, so its end callback comes only after every part
        // has finished.
        afterLoginAnimationSet.addListener(animationListener);

        // The layer is made visible before start because alpha alone does not change visibility,
        // so the fade would not show otherwise.
        loginAnimationBlackout.setVisibility(View.VISIBLE);

        afterLoginAnimationSet.start();
    }
}
