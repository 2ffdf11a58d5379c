/*
 * Shows the current user's editable profile fields as EditableProfileItemWithIcon rows. It copies
 * each EditableItem's title, value, default value, edit type and listeners onto the row view.
 * Icons are found by the item's title in a map built at construction from localized strings, and
 * the body icon is chosen by the current user's gender. updateData swaps in a whole new list and
 * redraws.
 */
package com.galbeto.sdk.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.EditableItem;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.ui.widget.EditableProfileItemWithIcon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditableItemsAdapter extends BaseAdapter {
    protected DatingApplication application;
    protected List<EditableItem> items;
    /**
     * Keyed by the localized label text, so an item gets an icon only when its title equals one of
     * these strings. Any other title looks up null.
     */
    protected Map<String, Integer> descToImageMap = new HashMap<String, Integer>();

    public EditableItemsAdapter(Activity context, List<EditableItem> items) {
        this.items = items;
        application = (DatingApplication) context.getApplicationContext();

        descToImageMap.put(getString(R.string.description), R.drawable.ic_profile_description);
        descToImageMap.put(getString(R.string.birth_date), R.drawable.ic_profile_birth_date);
        descToImageMap.put(getString(R.string.height), R.drawable.ic_profile_hight);
        // Needs a current user with a vCard when the adapter is built. Any gender other than MALE
        // gets the female body icon.
        if (application.getUserManager().getCurrentUser().getVCard().getGender() == Gender.MALE) {
            descToImageMap.put(getString(R.string.body), R.drawable.ic_profile_body_male);
        } else {
            descToImageMap.put(getString(R.string.body), R.drawable.ic_profile_body_female);
        }
        descToImageMap.put(getString(R.string.orientation), R.drawable.ic_profile_orientation);
        descToImageMap.put(getString(R.string.marital_status), R.drawable.ic_profile_marital_status);
        descToImageMap.put(getString(R.string.smoke), R.drawable.ic_profile_smoke);
        descToImageMap.put(getString(R.string.drink), R.drawable.ic_profile_drink);
        descToImageMap.put(getString(R.string.children), R.drawable.ic_profile_children);
        descToImageMap.put(getString(R.string.looking_for), R.drawable.ic_profile_looking_for);
        descToImageMap.put(getString(R.string.location), R.drawable.ic_user_location);
    }

    protected String getString(int resId) {
        return application.getString(resId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        // Rows come only from createItemView, so a recycled view is of that type too, which the
        // cast below relies on.
        if (result == null) {
            result = createItemView();
        }
        EditableItem item = getItem(position);

        final EditableProfileItemWithIcon view = (EditableProfileItemWithIcon) result;
        view.setTitle(item.title);
        view.setValue(item.value);
        view.setDefaultValue(item.getDefaultValue());
        view.setEditType(item.editType);
        view.setEditFinishListener(item.editFinishListener);
        view.setEditExternalClickListener(item.externalEditClickListener);
        view.setIcon(descToImageMap.get(item.title));
        View divider = view.findViewById(R.id.user_indo_item_divider);
        if (divider != null) {
            // Only the last row hides its divider. With 3 items, only position 2 hides it.
            divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        }
        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public EditableItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when items move.
        return position;
    }

    /**
     * Subclasses may return another view, but it must be an EditableProfileItemWithIcon because of
     * the cast in getView.
     */
    protected View createItemView() {
        return new EditableProfileItemWithIcon(application);
    }

    public void updateData(List<EditableItem> items) {
        // The new list is kept as given, by reference.
        this.items = items;
        notifyDataSetChanged();
    }
}
