/*
 * Wraps an adapter so that each row animates in with the parent class's translate animation,
 * played together with a scale from 30% to full size on both axes. The scale targets the child
 * with viewId, or the whole row when viewId is 0 or no such child is found.
 */
package com.galbeto.sdk.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class SwingBottomScaleInAnimationAdapter extends SwingBottomInAnimationAdapter {

    private int viewId;

    public SwingBottomScaleInAnimationAdapter(BaseAdapter baseAdapter, int viewId) {
        super(baseAdapter);
        this.viewId = viewId;
    }

    @Override
    protected Animator getAnimator(ViewGroup parent, View view) {
        // create translate animation
        Animator translateAnimation = super.getAnimator(parent, view);

        // find view to scale
        View viewForScale = (viewId != 0) ? view.findViewById(viewId) : null;
        // Falls back to the whole row, so the scale always has a target.
        if (viewForScale == null) {
            viewForScale = view;
        }

        // create scale animation
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(viewForScale, "scaleX", 0.3f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(viewForScale, "scaleY", 0.3f, 1.0f);

        // create animation set and play two animations in parallel (scale and translate)
        AnimatorSet animatorSet = new AnimatorSet();
        // The three animators start together, so the scale and the translate run at the same time.
        animatorSet.playTogether(translateAnimation, scaleAnimator, scaleYAnimator);

        return animatorSet;

    }

}
