package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * User photo section whose height always equals its width, as used in grids and list rows.
 */
public class SquareUserPhotoSection extends UserPhotoSection {

    public SquareUserPhotoSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
