/*
 * A banner view for search results that adds padding from four dimension resources on top of the
 * base setup. init runs from the superclass constructor, so the padding is in place before any
 * banner binds.
 */
package com.galbeto.sdk.remarketing;

import android.content.Context;

import com.galbeto.sdk.R;

public class SearchBannerImageView extends BannerImageView {
    public SearchBannerImageView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.Banner_Search_Padding_Left);
        int paddingRight = getResources().getDimensionPixelSize(R.dimen.Banner_Search_Padding_Right);
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.Banner_Search_Padding_Top);
        int paddingBottom  = getResources().getDimensionPixelSize(R.dimen.Banner_Search_Padding_Bottom);
        this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

}
