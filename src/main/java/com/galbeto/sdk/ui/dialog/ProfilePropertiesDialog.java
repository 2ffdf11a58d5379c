/*
 * Shows the values of a GeneralProfileProperty in a list dialog, lets the user check one or
 * several, and broadcasts the updated property. newInstance packs the property, the choice mode
 * and a caller position into the arguments. onCreate reads them back, builds the item list and
 * moves "other" entries to the end. onActivityCreated then sets the list's choice mode, wires the
 * buttons and pre-checks the property's current value ids. On confirm, the checked ids are written
 * back with setValueIndexes and sent in a package-limited ACTION_PROPERTY_CALLBACK broadcast with
 * the position, and the dialog closes.
 */
package com.galbeto.sdk.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.GeneralProfileProperty;
import com.galbeto.sdk.model.ProfilePropertyPair;
import com.galbeto.sdk.ui.adapter.PropertiesAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ProfilePropertiesDialog extends BaseListDialogFragment<ProfilePropertyPair> {

    /**
     * Broadcast action sent on confirm; the intent carries KEY_POSITION and the property under its
     * class name.
     */
    public static final String ACTION_PROPERTY_CALLBACK = ProfilePropertiesDialog.class.getName()
            + ".ACTION_PROPERTY_CALLBACK";

    /**
     * Used as the key in the arguments, in saved state and in the broadcast extras; the position
     * is passed back in the broadcast exactly as given.
     */
    public static final String KEY_POSITION = "position";

    /**
     * MULTIPLE and MULTIPLE_EXTENDED both map to ListView.CHOICE_MODE_MULTIPLE; they differ only
     * in the value handed to PropertiesAdapter.
     */
    public enum ChoiceMode {
        SINGLE(ListView.CHOICE_MODE_SINGLE), MULTIPLE(ListView.CHOICE_MODE_MULTIPLE), MULTIPLE_EXTENDED(
                ListView.CHOICE_MODE_MULTIPLE);

        private int mode;

        private ChoiceMode(int mode) {
            this.mode = mode;
        }

        private int getListViewMode() {
            return mode;
        }
    }

    /**
     * The mode is stored as the enum name and read back with valueOf after toUpperCase.
     */
    private final static String KEY_CHOICE_MODE = "ChoiceMode";

    protected GeneralProfileProperty profileProperty;
    protected ChoiceMode choiceMode;
    /**
     * Ids of checked pairs. It stays null when onCreate returns early, and onActivityCreated uses
     * that null to skip UI setup.
     */
    private ArrayList<String> checkedItems;
    private final String KEY_CHECKED_ITEMS = null;
    private Button positiveButton;
    private Button negativeButton;

    private int position;

    /**
     * Arguments go into a Bundle so they survive fragment recreation; choiceMode is stored through
     * toString, which is the enum name.
     */
    public static ProfilePropertiesDialog newInstance(GeneralProfileProperty profileProperty,
                                                      ChoiceMode choiceMode, int position) {
        Bundle args = new Bundle();
        args.putParcelable(GeneralProfileProperty.class.getName(), profileProperty);
        args.putString(KEY_CHOICE_MODE, choiceMode.toString());
        args.putInt(KEY_POSITION, position);
        ProfilePropertiesDialog instance = new ProfilePropertiesDialog();
        instance.setArguments(args);
        return instance;
    }

    public static ProfilePropertiesDialog newInstance(GeneralProfileProperty profileProperty,
                                                      int position) {
        return newInstance(profileProperty, ChoiceMode.SINGLE, position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read first; when there is saved state, the saved values replace them
        // further down.
        profileProperty = (GeneralProfileProperty) getArguments().getParcelable(
                GeneralProfileProperty.class.getName());
        choiceMode = ChoiceMode.valueOf(getArguments().getString(KEY_CHOICE_MODE)
                .toUpperCase());
        position = getArguments().getInt(KEY_POSITION);

        items = new ArrayList<ProfilePropertyPair>();
        // A null pair list dismisses and returns before checkedItems is set, so onActivityCreated
        // later skips initUI and initData.
        List<ProfilePropertyPair> allPairs = profileProperty.getAllPairs(profileProperty
                .getType());
        if (allPairs == null) {
            dismiss();
            return;
        }
        items.addAll(allPairs);

        List<String> strings = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            strings.add(items.get(i).item);
        }

        // Moves every pair whose text contains the localized "other" string to the end, keeping
        // relative order; i-- after remove re-checks the element that shifted into slot i.
        // Example: [A, Other, B] leaves items [A, B] and temp [Other], then becomes [A, Other, B]
        // → [A, B, Other].
        List<ProfilePropertyPair> temp = new ArrayList<ProfilePropertyPair>();
        for (int i = 0; i < items.size(); i++) {
            String string = items.get(i).item;
            if (string.contains(getString(R.string.self_profile_property_other))) {
                temp.add(items.get(i));
                items.remove(i);
                i--;
            }
        }

        items.addAll(temp);

        // Saved state restores the checked ids, mode, property and position; on first creation the
        // id list starts empty and initData fills it from the property.
        if (savedInstanceState != null) {
            checkedItems = savedInstanceState.getStringArrayList(KEY_CHECKED_ITEMS);
            choiceMode = ChoiceMode.valueOf(savedInstanceState.getString(KEY_CHOICE_MODE)
                    .toUpperCase());
            profileProperty = (GeneralProfileProperty) savedInstanceState
                    .getParcelable(GeneralProfileProperty.class.getName());
            position = savedInstanceState.getInt(KEY_POSITION);
        } else {
            checkedItems = new ArrayList<String>();
        }
        // Runs inside onCreate, before the dialog is built, so the style applies; it is protected
        // so subclasses can change it.
        setDialogStyle();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Looks up the title view inside the dialog's own content view.
        TextView title = (TextView) getDialog().findViewById(R.id.dialog_title);
        title.setText(profileProperty.getTitle());
    }

    protected void setDialogStyle() {
        setStyle(STYLE_NO_TITLE, getTheme());
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the id list as last set by initData or the confirm button; checks the user has
        // changed since then are not read here.
        outState.putStringArrayList(KEY_CHECKED_ITEMS, checkedItems);
        outState.putString(KEY_CHOICE_MODE, choiceMode.toString());
        outState.putParcelable(GeneralProfileProperty.class.getName(), profileProperty);
        outState.putInt(KEY_POSITION, position);

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(profileProperty.getTitle());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int buildDialogLayoutResId() {
        return R.layout.dialog_fragment_list_confirmation;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // checkedItems is null only after onCreate dismissed for a missing pair list, so nothing
        // is bound in that case.
        if (checkedItems != null) {
            initUI();
            initData();
        }
    }

    /**
     * Returns pair ids, not positions. It walks the ListView's SparseBooleanArray, keeps only keys
     * whose value is true (unchecked rows can remain as false entries) and maps each key through
     * items. Example: {0:true, 2:false, 3:true} gives the ids of items 0 and 3.
     */
    private Collection<String> getCheckedItemPositions() {
        LinkedList<String> result = new LinkedList<String>();
        SparseBooleanArray originArray = listView.getCheckedItemPositions();
        for (int i = 0; i < originArray.size(); i++) {
            int key = originArray.keyAt(i);
            if (originArray.get(key)) {
                result.add(items.get(key).id);
            }
        }
        return result;
    }

    private void initUI() {
        // The mode is set before initData calls setItemChecked, so the checks follow the chosen
        // mode.
        listView.setChoiceMode(choiceMode.getListViewMode());

        positiveButton = (Button) getView().findViewById(R.id.dialog_positive_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the stored ids with the current list selection and copies them into an
                // array, so the property carries the new values before it is broadcast.
                checkedItems.clear();
                checkedItems.addAll(getCheckedItemPositions());
                String[] stringsIndexes = new String[checkedItems.size()];
                for (int i = 0; i < checkedItems.size(); i++) {
                    stringsIndexes[i] = (checkedItems.get(i));
                }
                profileProperty.setValueIndexes(stringsIndexes);

                Intent propertyIntent = new Intent(ACTION_PROPERTY_CALLBACK);
                // setPackage limits delivery to receivers inside the host app's package.
                propertyIntent.setPackage(getActivity().getPackageName());
                propertyIntent.putExtra(KEY_POSITION, position);
                propertyIntent.putExtra(GeneralProfileProperty.class.getName(), profileProperty);
                getActivity().sendBroadcast(propertyIntent);

                dismiss();
            }
        });

        negativeButton = (Button) getView().findViewById(R.id.dialog_negative_button);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Adds each of the property's current value ids to checkedItems once, skipping ids already
     * there, such as restored ones, and checks the matching row. An id with no matching pair is
     * still recorded, but no row is checked.
     */
    private void initData() {
        String[] valueIndexes = profileProperty.getValueIndexes();
        for (String indexes : valueIndexes) {
            if (!checkedItems.contains(indexes)) {
                checkedItems.add(indexes);
                int itemPosition = getPosition(indexes);
                if (itemPosition >= 0) {
                    listView.setItemChecked(itemPosition, true);
                }
            }
        }
    }

    /**
     * Returns the index of the item with this id, or -1 when no item matches.
     */
    private int getPosition(String id) {
        // Linear scan; when ids repeat, the first match wins.
        ProfilePropertyPair position;
        int result = -1;
        for (int i = 0; i < items.size(); i++) {
            position = items.get(i);
            if (position.id.equals(id)) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    protected BaseAdapter buildAdapter() {
        // The adapter works on the already reordered items, so row positions match the indexes
        // used by getCheckedItemPositions and getPosition.
        return new PropertiesAdapter(getActivity(), R.layout.list_item_multiple_choice, items,
                choiceMode);
    }

}
