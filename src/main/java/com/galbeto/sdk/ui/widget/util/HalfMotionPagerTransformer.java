package com.galbeto.sdk.ui.widget.util;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * The page leaving to the left moves at half speed and stays under the incoming page; other pages
 * move normally.
 */
public class HalfMotionPagerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < 0 && position > -1) {
            ViewHelper.setTranslationX(page, -position * page.getWidth() / 2f);
        } else {
            ViewHelper.setTranslationX(page, 0);
        }
    }
}
