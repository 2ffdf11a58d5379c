/*
 * Gender selector for search criteria that differs from its GenderSelector parent only in
 * supplying the search section layout through getLayoutId.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galbeto.sdk.R;

public class SearchCriteriasGenderSelector extends GenderSelector {

    public SearchCriteriasGenderSelector(Context context) {
        super(context);
    }

    public SearchCriteriasGenderSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.section_search_gender_selector;
    }
}
