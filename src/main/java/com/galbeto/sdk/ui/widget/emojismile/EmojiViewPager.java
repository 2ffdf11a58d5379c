package com.galbeto.sdk.ui.widget.emojismile;

import android.support.v4.view.ViewPager;

import com.galbeto.sdk.ui.activity.BaseActivity;

/**
 * Pager of emoji grids (rows x columns per page) that types into the given EmojiEditText.
 */
public class EmojiViewPager extends ViewPager {

    public EmojiViewPager(BaseActivity activity, EmojiEditText editText, int rows, int columns) {
        super(activity);
        setAdapter(new EmojiPagerAdapter(activity, editText, rows, columns));
    }
}
