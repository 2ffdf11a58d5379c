/*
 * Gender selector variant that only swaps in its own layout through getLayoutId, while the
 * selection logic and checked-change callback come from GenderSelector.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.galbeto.sdk.R;

public class DesignV2GenderSelector extends GenderSelector implements RadioGroup.OnCheckedChangeListener{


    public DesignV2GenderSelector(Context context) {
        super(context);
    }

    public DesignV2GenderSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.section_gender_selector;
    }

}
