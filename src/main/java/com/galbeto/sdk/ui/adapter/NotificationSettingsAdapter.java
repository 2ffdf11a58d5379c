/*
 * Shows a caller-held list of setting groups in an expandable list, using platform row layouts.
 * Headers use simple_expandable_list_item_1, whose root is a TextView, and settings use
 * simple_list_item_multiple_choice, whose root is a CheckedTextView. Both getChild and click
 * handlers reach a setting through getSetting, which asks the group for its setting at a position.
 */
package com.galbeto.sdk.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.galbeto.sdk.model.NotificationSetting;
import com.galbeto.sdk.model.NotificationSettingsGroup;

import java.util.List;

/**
 * Groups of notification settings; each setting is a checkable row whose mark shows whether the
 * notification is on. A group without a name resource has an empty header.
 */
public class NotificationSettingsAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final List<NotificationSettingsGroup> groups;

    public NotificationSettingsAdapter(FragmentActivity activity, List<NotificationSettingsGroup> groups) {
        this.inflater = LayoutInflater.from(activity);
        this.groups = groups;
    }

    public NotificationSetting getSetting(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getSettingByPosition(childPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getSettingsCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getSetting(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so child 0 of every group has id 0, and ids shift when data is
        // reordered. hasStableIds returns false so the list does not rely on them across changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The casts to TextView and CheckedTextView below depend on the root views of these
            // platform layouts.
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        int nameResource = groups.get(groupPosition).getGroupType().getGroupNameResource();
        ((TextView) convertView).setText(nameResource != 0 ? convertView.getContext().getString(nameResource) : "");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        NotificationSetting setting = getSetting(groupPosition, childPosition);
        CheckedTextView textView = (CheckedTextView) convertView;
        textView.setText(setting.getSettingTitle());
        // Both the title and the check state are set on every bind, so a recycled row never keeps
        // the previous setting's mark.
        textView.setChecked(setting.isChecked());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets a tap on a setting reach the list's child click listener, where the
        // setting can be looked up with getSetting.
        return true;
    }
}
