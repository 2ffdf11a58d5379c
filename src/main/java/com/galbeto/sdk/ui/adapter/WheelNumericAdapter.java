/*
 * Supplies a wheel with consecutive whole numbers that are computed on demand rather than stored,
 * so no list is built for the range. The base text adapter renders each label, and getItem marks
 * the preselected index bold.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel items for the whole numbers minValue..maxValue; item index i shows minValue + i. The item
 * at currentItem (an index) is drawn bold.
 */
public class WheelNumericAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;
    /**
     * An index, not a value: to bold the value 2000 when minValue is 1990, pass 10.
     */
    private final int currentItem;

    public WheelNumericAdapter(Context context, int minValue, int maxValue, int currentItem) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.currentItem = currentItem;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive, so 1 to 12 gives 12 - 1 + 1 = 12 items; a maxValue below
        // minValue clamps to 0 rather than a negative count.
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Index 0 shows minValue; with minValue 1990, index 25 shows 2015.
            return String.valueOf(minValue + index);
        }
        return null;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = super.getItem(index, convertView, parent);
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(null, index == currentItem ? Typeface.BOLD : Typeface.NORMAL);
        }
        return view;
    }
}
