/*
 * Inflates a shared multiple-choice row, then turns its CheckedTextView into a radio-style item
 * with the radiobutton_default drawable. The checked state is read from the ListView's own checked
 * positions rather than kept in the adapter.
 */
package com.galbeto.sdk.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.galbeto.sdk.R;

import java.util.ArrayList;

import tn.phoenix.api.data.Property;

/**
 * Single-choice list of report reasons; each row shows the reason title with a radio mark that
 * follows the list's checked position.
 */
public class ReportReasonsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<Property> reasons;

    public ReportReasonsAdapter(FragmentActivity activity, ArrayList<Property> reasons) {
        this.inflater = LayoutInflater.from(activity);
        this.reasons = reasons;
    }

    @Override
    public int getCount() {
        return reasons.size();
    }

    @Override
    public Object getItem(int position) {
        return reasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_multiple_choice, parent, false);
        }
        CheckedTextView checkedTextView = (CheckedTextView) convertView.findViewById(R.id.checkedProperty);
        checkedTextView.setText(reasons.get(position).getTitle());
        // The drawable is set in code on every bind, replacing whatever mark the shared layout
        // declares.
        checkedTextView.setCheckMarkDrawable(R.drawable.radiobutton_default);
        // Outside a ListView the check state is left as it was, which on a recycled row is the
        // previous position's state.
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // ListView positions count header views but adapter positions do not. With one header,
            // adapter row 0 is list position 1.
            checkedTextView.setChecked(listView.isItemChecked(position + listView.getHeaderViewsCount()));
        }
        return convertView;
    }
}
