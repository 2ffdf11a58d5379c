/*
 * Keeps one inflated title view in the action bar container and updates it from each
 * ActionBarContainer passed in. initActivity must run first: until it sets parentContainer, every
 * title change is ignored. It also resets the cached layout so the next change inflates afresh.
 * Text and right drawable are applied on every call, but the fade plays only when the text
 * differs.
 */
package com.galbeto.sdk.ui.animation;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbeto.sdk.ui.activity.MainActivity;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Puts the content fragment's title layout into the action bar container and fades a new title in.
 * The layout is inflated again only when the layout id changes; the title goes into the first
 * TextView of that layout.
 */
public class ActionBarAnimator {

    private static final long TITLE_FADE_DURATION = 250;

    protected ViewGroup parentContainer;
    protected MainActivity activity;
    /**
     * Id of the layout now inflated in parentContainer; 0 means none yet.
     */
    private int currentLayoutId;
    private View currentTitleView;

    public void initActivity(ViewGroup parentContainer, MainActivity activity) {
        this.parentContainer = parentContainer;
        this.activity = activity;
        currentLayoutId = 0;
        currentTitleView = null;
    }

    public void changeActionBarTitle(ActionBarContainer container) {
        if (parentContainer == null || container == null) {
            return;
        }
        // Screens that share a layout reuse the same view; a different layout id replaces the
        // container's whole content.
        if (currentTitleView == null || container.getLayoutId() != currentLayoutId) {
            parentContainer.removeAllViews();
            currentTitleView = LayoutInflater.from(parentContainer.getContext())
                    .inflate(container.getLayoutId(), parentContainer, false);
            parentContainer.addView(currentTitleView);
            currentLayoutId = container.getLayoutId();
        }
        TextView titleText = findTextView(currentTitleView);
        if (titleText == null) {
            return;
        }
        // Compared before setText, otherwise the texts would always match and no fade would play.
        boolean changed = !TextUtils.equals(titleText.getText(), container.getTitle());
        titleText.setText(container.getTitle());
        titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, container.getDrawableRight(), null);
        if (changed) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(titleText, "alpha", 0f, 1f);
            animator.setDuration(TITLE_FADE_DURATION);
            animator.start();
        }
    }

    /**
     * Searches depth-first with children in order, so the first TextView in the layout tree wins;
     * returns null if there is none.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
