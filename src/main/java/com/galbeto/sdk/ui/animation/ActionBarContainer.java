package com.galbeto.sdk.ui.animation;

import android.graphics.drawable.Drawable;

/**
 * What the action bar title area should show: the title layout, the title text and an optional
 * drawable to the right of the text.
 */
public class ActionBarContainer {

    private final int layoutId;
    private final String title;
    private Drawable drawableRight;

    public ActionBarContainer(int layoutId, String title) {
        this.layoutId = layoutId;
        this.title = title;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getDrawableRight() {
        return drawableRight;
    }

    public void setDrawableRight(Drawable drawableRight) {
        this.drawableRight = drawableRight;
    }
}
