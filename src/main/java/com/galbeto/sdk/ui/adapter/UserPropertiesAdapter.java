/*
 * Shows property items as read-only rows. Each row is a vertical LinearLayout wrapped around the
 * inflated editable-profile layout, and views are found by id on every bind.
 */
package com.galbeto.sdk.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.PropertyItem;

import java.util.List;

/**
 * Read-only rows of another user's profile properties: icon, title and value, in the layout of
 * the editable profile rows with icon.
 */
public class UserPropertiesAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<PropertyItem> items;

    public UserPropertiesAdapter(FragmentActivity activity, List<PropertyItem> items) {
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled rows cannot be selected, and the list fires no item click for them.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row layout may have a merge root, so it is inflated into a container of its own.
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            // attachToRoot is true, so the layout's children go into the row, and the row is what
            // gets recycled and searched with findViewById.
            inflater.inflate(R.layout.editable_profile_item_with_icon, row, true);
            convertView = row;
        }
        PropertyItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.user_info_item_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.user_info_item_description)).setText(item.getValue());
        ImageView icon = (ImageView) convertView.findViewById(R.id.user_info_image);
        // The layout may lack user_info_image, so the icon is set only when the view is found.
        if (icon != null) {
            if (item.getIconId() != 0) {
                icon.setImageResource(item.getIconId());
                icon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned with
                // rows that show an icon.
                icon.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }
}
