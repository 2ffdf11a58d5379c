/*
 * Builds a flat checklist of race, hair color and tattoo values from ProfileProperty's dictionary,
 * with a title row before each type's values and a "check all" header above the list. Each
 * ListItem's checked flag is the single state: the adapter draws from it, row checkbox listeners
 * write to it, and updateSearchData rebuilds searchData's advanced params map from it. Initial
 * checks come from the existing advanced params, and when those are null or empty, every item is
 * checked and saved at once. After each change, checkCheckboxes keeps the header checkbox in step.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.ProfileProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment for showing view with advanced search params.
 * Each allowed PropertyType is shown as a title followed by its checkable values.
 */
public class SearchParamsAdvancedFragment extends BaseAdvancedSearchParamFragment {

    /**
     * Assigned by getHeader; checkCheckboxes relies on it, so the header must be built before that
     * runs.
     */
    private CheckBox checkAllCheckbox;
    private PropertiesAdapter adapter;
    /**
     * Ordered as each title followed by its values; adapter positions index straight into this
     * list.
     */
    private ArrayList<ListItem> items;

    /**
     * The ordinal doubles as the adapter's view type, so both constants give two view types.
     */
    public enum ItemType {
        TITLE, ITEM;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_params_advanced, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Rebuilt on every onViewCreated, so check state always comes fresh from searchData.
        items = new ArrayList<ListItem>();
        for (ProfileProperty.PropertyType propertyType : ProfileProperty.getDictionary().keySet()) {
            if (isPropertyTypeAllowed(propertyType)) {
                // Title rows have an empty index and a null property type; updateSearchData skips
                // titles by type before it reads propertyType.
                items.add(new ListItem(ItemType.TITLE, ProfileProperty.getTitle(propertyType), "", null, false));
                for (Map.Entry<String, String> entry : ProfileProperty.getDictionary().get(propertyType).entrySet()) {
                    // The dictionary key becomes the stored index and the dictionary value becomes
                    // the shown text.
                    items.add(new ListItem(ItemType.ITEM, entry.getValue(), entry.getKey(), propertyType, isSelected(propertyType, entry.getKey())));
                }
            }
        }

        ListView advancedSearchCriteriaList = (ListView)view.findViewById(R.id.search_params_advances_list);
        // getHeader also assigns checkAllCheckbox, which checkCheckboxes needs below; the header
        // is added before setAdapter.
        advancedSearchCriteriaList.addHeaderView(getHeader());
        adapter = createPropertiesAdapter();
        advancedSearchCriteriaList.setAdapter(adapter);

        View buttonOk = view.findViewById(R.id.ok_button);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSearchData();
                onEditFinish();
            }
        });
        // Runs only when searchData exists and holds no advanced params: every box is checked and
        // saved at once, so a first visit means all values selected.
        if(searchData != null && (searchData.getAdvancedParams() == null || searchData.getAdvancedParams().size() == 0)) {
            setAllItemsChecked(true);
            updateSearchData();
        }
        // Runs after any check-all so the header checkbox reflects the final state.
        checkCheckboxes();
    }

    protected PropertiesAdapter createPropertiesAdapter() {
        return new PropertiesAdapter();
    }

    /**
     * A stored type key matches when it contains the property type's key, not only when it equals
     * it; within a match, any stored value equal to the item's dictionary key selects the item.
     */
    private boolean isSelected(ProfileProperty.PropertyType propertyType, String value) {
        if (searchData != null && searchData.getAdvancedParams() != null && searchData.getAdvancedParams().size() > 0) {
            for (Map.Entry<String, Map<String, String>> entry : searchData.getAdvancedParams().entrySet()) {
                if (entry.getKey().contains(propertyType.getKey())) {
                    for (Map.Entry<String, String> valueEntry : entry.getValue().entrySet()) {
                        if (value.equals(valueEntry.getValue()))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds a new map each time, keyed by type, with that type's checked values numbered "0", "1"
     * and so on in list order. If race items A, B and C have A and C checked, race maps to {"0":
     * A.index, "1": C.index}. Types with nothing checked are left out entirely.
     */
    private void updateSearchData() {
        Map<String, Map<String, String>> advancedParams = new HashMap<String, Map<String, String>>();
        // Separate counters restart the numbering at "0" for each type.
        int raceParamsCount = 0;
        int hairParamsCount = 0;
        int tattoosParamsCount = 0;
        for (ListItem item : items) {
            if (item.type != ItemType.TITLE && item.isChecked) {
                if (!advancedParams.containsKey(item.propertyType.getKey())) {
                    advancedParams.put(item.propertyType.getKey(), new HashMap<String, String>());
                }
                Map<String, String> currentTypeMap = advancedParams.get(item.propertyType.getKey());
                // The three cases are the same types isPropertyTypeAllowed admits, so every
                // checked item lands in one of them.
                switch (item.propertyType) {
                    case ABOUT_RACE:
                        currentTypeMap.put(String.valueOf(raceParamsCount), item.index);
                        raceParamsCount++;
                        break;
                    case ABOUT_HAIR_COLOR:
                        currentTypeMap.put(String.valueOf(hairParamsCount), item.index);
                        hairParamsCount++;
                        break;
                    case ABOUT_TATTOO:
                        currentTypeMap.put(String.valueOf(tattoosParamsCount), item.index);
                        tattoosParamsCount++;
                        break;
                }
            }
        }

        searchData.setAdvancedParams(advancedParams);
    }

    private boolean isPropertyTypeAllowed(ProfileProperty.PropertyType propertyType) {
        return (ProfileProperty.PropertyType.ABOUT_RACE.equals(propertyType) 
                || ProfileProperty.PropertyType.ABOUT_HAIR_COLOR.equals(propertyType) 
                || ProfileProperty.PropertyType.ABOUT_TATTOO.equals(propertyType));
    }

    /**
     * Reuses the item row layout with bold text. A click listener is used rather than a
     * check-change listener, so the setChecked calls in checkCheckboxes do not re-run
     * setAllItemsChecked.
     */
    private View getHeader() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_advanced_search_item, null);
        checkAllCheckbox = (CheckBox)view.findViewById(R.id.advanced_criterias_item_checkbox);
        checkAllCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAllItemsChecked(checkAllCheckbox.isChecked());
            }
        });
        TextView text = (TextView)view.findViewById(R.id.advanced_criterias_item_text);
        text.setTypeface(null, Typeface.BOLD);
        text.setText(getString(R.string.check_all));

        return view;
    }

    /**
     * Only ITEM rows count, and title rows are ignored. If no item is unchecked (including an
     * empty list), the header is checked.
     */
    private void checkCheckboxes() {
        int uncheckedCount = 0;
        for (ListItem item : items) {
            if (item.type == ItemType.ITEM && !item.isChecked)
                uncheckedCount++;
        }
        if (uncheckedCount == 0) {
            checkAllCheckbox.setChecked(true);
        } else {
            checkAllCheckbox.setChecked(false);
        }
    }

    private void setAllItemsChecked(boolean isChecked) {
        for (ListItem item : items) {
            // Title rows get the flag too, which has no effect because both the saving and the
            // counting code skip them.
            item.isChecked = isChecked;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEditFinish() {
        // Saves the current checks before the base handling, so every path that finishes the edit
        // writes them, not only the OK button.
        updateSearchData();
        super.onEditFinish();
    }

    /**
     * One list row. For titles, only text is used; for items, index is the dictionary key that
     * gets stored.
     */
    private class ListItem {
        ItemType type;
        String text;
        String index;
        ProfileProperty.PropertyType propertyType;
        boolean isChecked;

        public ListItem(ItemType type, String text, String index, ProfileProperty.PropertyType propertyType, boolean isChecked) {
            this.type = type;
            this.text = text;
            this.index = index;
            this.propertyType = propertyType;
            this.isChecked = isChecked;
        }
    }

    private class ItemViewHolder {
        CheckBox checkBox;
        TextView text;
    }

    protected class PropertiesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ListItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types make the ListView recycle a row only into a row of the same kind.
         */
        @Override
        public int getViewTypeCount() {
            return ItemType.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type.ordinal();
        }

        public ItemType getItemType(int position) {
            return items.get(position).type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            switch (getItemType(position)) {
                case TITLE: {
                    if (convertView == null) {
                        convertView = inflate(R.layout.list_item_advanced_search_title);
                    }
                    TextView titleView = extractTitleTextView(convertView);
                    titleView.setText(getItem(position).text);
                    break;
                }
                case ITEM: {
                    ItemViewHolder viewHolder;
                    if (convertView == null) {
                        convertView = inflate(R.layout.list_item_advanced_search_item);

                        viewHolder = new ItemViewHolder();
                        viewHolder.text = (TextView) convertView.findViewById(R.id.advanced_criterias_item_text);
                        viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.advanced_criterias_item_checkbox);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ItemViewHolder) convertView.getTag();
                    }
                    // The old listener is removed first, so setChecked on a recycled view cannot
                    // write this row's state into the position that view last showed.
                    viewHolder.checkBox.setOnCheckedChangeListener(null);
                    viewHolder.checkBox.setChecked(getItem(position).isChecked);
                    // A fresh listener is bound to this position on every bind.
                    viewHolder.checkBox.setOnCheckedChangeListener(new OnCheckListener(position));
                    viewHolder.text.setText(getItem(position).text);
                    break;
                }
                default:
                    // Not reachable with the two current item types.
                    throw new RuntimeException("Unexpected item type");
            }
            return convertView;
        }

        /**
         * Assumes the title layout's root view is itself a TextView; subclasses can override this
         * for another layout.
         */
        protected TextView extractTitleTextView(View convertView) {
            return (TextView) convertView;
        }

        private View inflate(int layoutId) {
            return LayoutInflater.from(getActivity()).inflate(layoutId, null);
        }

        private class OnCheckListener implements CompoundButton.OnCheckedChangeListener {
            private final int position;

            public OnCheckListener(int position) {
                this.position = position;
            }

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                items.get(position).isChecked = isChecked;
                // Refreshes the header checkbox after each single change, for example unchecking
                // it when one item is cleared.
                checkCheckboxes();
            }
        }
    }
}
