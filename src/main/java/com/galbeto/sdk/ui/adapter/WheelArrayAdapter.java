/*
 * Supplies a wheel widget with one text item per array entry. The base text adapter builds each
 * item view from getItemText, and getItem then sets the text weight so that only the preselected
 * index stands out.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel items for a fixed array of labels (such as month names). The item at currentItem (an
 * index) is drawn bold.
 */
public class WheelArrayAdapter extends AbstractWheelTextAdapter {

    private final String[] items;
    /**
     * Fixed at construction, so the bold row does not follow later wheel scrolling; an index
     * outside 0..length-1 leaves every row normal.
     */
    private final int currentItem;

    public WheelArrayAdapter(Context context, String[] items, int currentItem) {
        super(context);
        this.items = items;
        this.currentItem = currentItem;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Indexes outside the array give null instead of throwing.
        if (index >= 0 && index < items.length) {
            return items[index];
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
