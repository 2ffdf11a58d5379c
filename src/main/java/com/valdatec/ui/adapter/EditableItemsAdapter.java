/*
 * Binds a list of EditableItem models to EditableProfileItem rows for a list view. Count, item and
 * id lookups all read the adapter's own list field, and getView copies each model's title, value,
 * edit type, default value and both listeners onto a new or recycled row. updateData swaps in a
 * new list and asks the list to redraw.
 */
package com.valdatec.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.model.EditableItem;
import com.galbeto.sdk.ui.widget.EditableProfileItem;

import java.util.List;

public class EditableItemsAdapter extends com.galbeto.sdk.ui.adapter.EditableItemsAdapter {

    /**
     * The same list is handed to the superclass at construction, but updateData reassigns only
     * this field, so every lookup below reads from here.
     */
    private List<EditableItem> items;

    public EditableItemsAdapter(List<EditableItem> items, Activity activity) {
        super(activity, items);
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public EditableItem getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once updateData reorders or
        // replaces the list.
        return position;
    }

    @Override
    protected View createItemView() {
        return new EditableProfileItem(application);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView = convertView == null ? createItemView() : convertView;

        EditableItem item = getItem(position);

        // The cast assumes any recycled convertView was built by createItemView.
        EditableProfileItem editableView = ((EditableProfileItem) itemView);

        editableView.setTitle(item.title);
        editableView.setValue(item.value);
        editableView.setEditType(item.editType);
        editableView.setDefaultValue(item.getDefaultValue());
        editableView.setEditFinishListener(item.editFinishListener);
        editableView.setEditExternalClickListener(item.externalEditClickListener);

        return itemView;
    }

    @Override
    public void updateData(List<EditableItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }
}
