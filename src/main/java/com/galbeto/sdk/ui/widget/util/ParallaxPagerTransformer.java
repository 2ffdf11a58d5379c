package com.galbeto.sdk.ui.widget.util;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Moves a page's content at half the swipe speed, so pages slide over each other with depth.
 */
public class ParallaxPagerTransformer implements ViewPager.PageTransformer {

    private static final float PARALLAX_FACTOR = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position > -1 && position < 1) {
            ViewHelper.setTranslationX(page, -position * page.getWidth() * PARALLAX_FACTOR);
        } else {
            ViewHelper.setTranslationX(page, 0);
        }
    }
}
