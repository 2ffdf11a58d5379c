/*
 * The working VCard copy is made from the current user's VCard in initListView, only when logged
 * in and only if saved state did not already restore one. createItems builds every row from that
 * copy, and updateData swaps the new rows into the adapter after an edit. The date picker, the
 * description editor and onDescriptionChanged write the copy directly. The broadcast receiver is
 * registered in onStart and unregistered in onStop. Owners read isPropertiesChanged and
 * getUserVCardCopy to get the result.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.listener.PropertyOnClickListener;
import com.galbeto.sdk.model.EditableItem;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.GeneralProfileProperty;
import com.galbeto.sdk.model.ProfileProperty;
import com.galbeto.sdk.model.PropertyHelper;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.ui.adapter.EditableItemsAdapter;
import com.galbeto.sdk.ui.dialog.DatePickerDialog;
import com.galbeto.sdk.ui.fragment.AbstractListFragment;
import com.galbeto.sdk.ui.widget.EditableProfileItem;
import com.galbeto.sdk.util.CommonUtils;
import com.galbeto.sdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents user own properties fragment. Allows user to change own properties.
 * Edits are applied to a copy of the current user's VCard. When a property dialog
 * broadcasts its callback action, the properties list is updated and marked as changed.
 */
public class OwnPropertiesFragment extends AbstractListFragment<EditableItem> {

    public static String TAG = OwnPropertiesFragment.class.getSimpleName();

    /**
     * Bundle key for saving and restoring the VCard copy, so pending edits survive fragment
     * recreation.
     */
    private final static String STATE_KEY_VCARD = "STATE_KEY_VCARD";

    protected DatingApplication application;
    protected Resources resources;

    protected View headerView;

    /**
     * Null until it is restored from saved state or built in initListView; each row reads its
     * value from it.
     */
    protected VCard userVCardCopy;

    /**
     * Set to true by every edit path and never reset in this class.
     */
    protected boolean isChanged;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Later methods use application and resources without checks, so they depend on onAttach
        // having run.
        application = (DatingApplication) activity.getApplication();
        resources = getResources();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initListView builds a fresh copy only when this leaves the field null, so restored edits
        // are kept.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEY_VCARD)) {
            userVCardCopy = savedInstanceState.getParcelable(STATE_KEY_VCARD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_list, container, false);
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new EditableItemsAdapter(activity, createItems());
    }

    @Override
    protected void setListViewAdapter() {
        // Adds the header only once, and only if it was set before the adapter is attached.
        if (getListView().getHeaderViewsCount() == 0 && headerView != null) {
            getListView().addHeaderView(headerView);
        }
        super.setListViewAdapter();
    }

    protected View getFooterView() {
        Space space = new Space(application);
        // The spacer is as tall as the bottom menu when the menu is visible, otherwise 0. For
        // example, a visible menu 120 px high gives a 120 px spacer, so the last row is not hidden
        // behind it.
        int height = application.getFragmentMediator().isBottomMenuVisible() ? application.getFragmentMediator().getBottomMenuHeight() : 0;
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        space.setLayoutParams(lp);
        return space;
    }

    @Override
    protected void initListView() {
        // When logged out nothing is built; the BusEventCurrentUserInfoReceived handler calls this
        // again later.
        if (application.getNetworkManager().isLoggedIn()) {
            if (userVCardCopy == null) {
                // Built only when there is no copy yet, so repeated calls do not discard pending
                // edits.
                userVCardCopy = new VCard(userManager.getCurrentUser().getVCard());
            }
            processInitListView();
        }
    }

    /**
     * Subclasses can override this hook to change what runs once the copy exists.
     */
    protected void processInitListView() {
        super.initListView();
    }

    @Override
    protected AdapterView.OnItemClickListener getOnListItemClickListener() {
        return itemClickListener;
    }

    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Only EditableProfileItem rows react; taps on the header or other views are ignored.
            if (view instanceof EditableProfileItem) {
                EditableProfileItem editableProfileItem = (EditableProfileItem) view;
                editableProfileItem.onItemClick();
            }
        }
    };


    @Override
    public void onStart() {
        // The action string must match the one the property dialog broadcasts. The receiver is
        // unregistered first thing in onStop.
        getActivity().registerReceiver(propertyReceiver,
                new IntentFilter("com.galbeto.sdk.ui.dialog.ProfilePropertiesDialog.ACTION_PROPERTY_CALLBACK"));
        super.onStart();
        application.getEventBus().register(this, BusEventCurrentUserInfoReceived.class);
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(propertyReceiver);
        super.onStop();
        application.getEventBus().unregister(this);
    }

    /**
     * PropertyHelper turns an empty value into the "not given" text.
     */
    protected String checkForEmpty(String value) {
        String defaultString = getDefaultPropertyString();
        return PropertyHelper.checkForEmpty(value, defaultString);
    }

    protected String getDefaultPropertyString() {
        return resources.getString(R.string.self_profile_property_not_given);
    }

    private PropertyOnClickListener getPropertyClickListener(ProfileProperty.PropertyType propertyType,
                                                             VCard vcard, boolean isMultiplyChoice) {
        GeneralProfileProperty profileProperty = PropertyHelper.getProperty(propertyType, vcard);
        return new PropertyOnClickListener(getActivity(), profileProperty, isMultiplyChoice);
    }

    protected String getPropertyValue(ProfileProperty.PropertyType propertyType, VCard vcard) {
        String defaultString = resources.getString(R.string.self_profile_property_not_given);
        return PropertyHelper.getOwnPropertyValue(propertyType, vcard, defaultString);
    }

    protected EditableItem createBirthdayItem() {
        String title = resources.getString(R.string.birth_date);
        String value;
        // A birth date of 0 counts as unset and is shown with the default text.
        if (userVCardCopy.getBirthDate() == 0) {
            value = checkForEmpty("");
        } else {
            value = Utils.formatBirthdayTime(userVCardCopy.getBirthDate(), getActivity());
        }
        return new EditableItem(title, value, EditableProfileItem.EditType.DIALOG, birthdayClickListener);
    }

    protected EditableItem createDescriptionItem() {
        String title = resources.getString(R.string.description);
        String value = checkForEmpty(userVCardCopy.getDescription());
        EditableItem dialogItem = new EditableItem(title, value, EditableProfileItem.EditType.EDITTEXT,
                onDescriptionEditFinishedListener);
        // Gives the row the same "not given" text that an empty description shows.
        dialogItem.setDefaultValue(getDefaultPropertyString());
        return dialogItem;
    }

    protected EditableItem createDialogItem(int titleId, ProfileProperty.PropertyType propertyType) {
        String title = resources.getString(titleId);
        String value = getPropertyValue(propertyType, userVCardCopy);
        // false makes the property a single-choice property.
        PropertyOnClickListener listener = getPropertyClickListener(propertyType, userVCardCopy,
                false);
        return new EditableItem(title, value, EditableProfileItem.EditType.DIALOG, listener);
    }

    protected EditableItem createHeightItem() {
        return createDialogItem(R.string.height, ProfileProperty.PropertyType.ABOUT_HEIGHT);
    }

    protected EditableItem createBodyItem() {
        return createDialogItem(R.string.body, ProfileProperty.PropertyType.ABOUT_BUILD);
    }

    protected EditableItem createSexualOrientationItem() {
        return createDialogItem(R.string.orientation, ProfileProperty.PropertyType.ABOUT_ORIENTATION);
    }

    protected EditableItem createMaritalStatus() {
        return createDialogItem(R.string.marital_status, ProfileProperty.PropertyType.ABOUT_FAMILY_STATUS);
    }

    protected EditableItem createSmokeItem() {
        return createDialogItem(R.string.smoke, ProfileProperty.PropertyType.ABOUT_SMOKER);
    }

    protected EditableItem createDrinkItem() {
        return createDialogItem(R.string.drink, ProfileProperty.PropertyType.ABOUT_DRINK);
    }

    protected EditableItem createLocationItem() {
        String title = resources.getString(R.string.location);
        // Location is read from the current user's VCard, not the copy, and is edited through a
        // separate dialog.
        String value = application.getUserManager().getCurrentUser().getVCard().getCity();
        return new EditableItem(title, value, EditableProfileItem.EditType.DIALOG, editLocationClickListener);
    }

    protected EditableItem createChildrenItem() {
        return createDialogItem(R.string.children, ProfileProperty.PropertyType.ABOUT_CHILDREN);
    }

    @Override
    protected List<EditableItem> createItems() {
        // List order is display order. addEditableItem skips a builder that returns null, so an
        // override can drop a row.
        List<EditableItem> items = new ArrayList<EditableItem>();
        addEditableItem(items, createDescriptionItem());
        addEditableItem(items, createBirthdayItem());
        addEditableItem(items, createHeightItem());
        addEditableItem(items, createBodyItem());
        addEditableItem(items, createSexualOrientationItem());
        addEditableItem(items, createMaritalStatus());
        addEditableItem(items, createSmokeItem());
        addEditableItem(items, createDrinkItem());
        addEditableItem(items, createChildrenItem());
        return items;
    }

    protected void addEditableItem(List<EditableItem> items, EditableItem item) {
        if (item != null)
        items.add(item);
    }

    protected void trackClickAction(GATracking.Label label) {
        application.getTrackingManager().trackEvent(GATracking.Category.SELF_PROFILE, GATracking.Action.CLICK, label);
    }

    private BroadcastReceiver propertyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the action rebuilds the rows from the copy and marks a change;
            // the intent's contents are not read.
            updateData();
            isChanged = true;
        }
    };

    private void showMessage(int res) {
        Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
    }

    protected EditableProfileItem.OnEditFinishedListener onDescriptionEditFinishedListener = new EditableProfileItem.OnEditFinishedListener() {
        @Override
        public void onEditFinished(String changedValue) {
            // Unlike the other edit paths, this one does not rebuild the rows.
            trackClickAction(GATracking.Label.DESCRIPTION_BUTTON);
            userVCardCopy.setDescription(changedValue);
            isChanged = true;
        }
    };

    private View.OnClickListener editLocationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            application.getDialogHelper().showEditLocationDialog();
        }
    };

    private View.OnClickListener birthdayClickListener = new View.OnClickListener() {
        DatePickerDialog.DatePickerContract datePickerContract = new DatePickerDialog.DatePickerContract() {
            @Override
            public void onPositiveButtonClicked(long time) {
                // A date that is not allowed leaves the copy and isChanged unchanged and only
                // shows a toast.
                if (CommonUtils.isBirthdayAllowed(time)) {
                    userVCardCopy.setBirthDate(time);
                    isChanged = true;
                    updateData();
                } else {
                    showMessage(R.string.birth_date_not_allowed);
                }
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        };

        @Override
        public void onClick(View view) {
            trackClickAction(GATracking.Label.BIRTH_DATE_BUTTON);
            // The picker opens at the copy's birth date, which is 0 when unset.
            application.getDialogHelper().showDatePicker(userVCardCopy.getBirthDate(),
                    datePickerContract);
        }
    };

    protected void updateData() {
        ((EditableItemsAdapter)adapter).updateData(createItems());
    }

    public boolean isPropertiesChanged() {
        return isChanged;
    }

    public VCard getUserVCardCopy() {
        return userVCardCopy;
    }

    /**
     * Event bus handler for the registration made in onStart. Running initListView again builds
     * the list once user info arrives, for example after a logged-out start.
     */
    private void onEvent(BusEventCurrentUserInfoReceived event) {
        initListView();
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        // Appears only if set before setListViewAdapter runs.
        this.headerView = headerView;
    }

    public void onDescriptionChanged(String newDescripton) {
        userVCardCopy.setDescription(newDescripton);
        isChanged = true;
        updateData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the copy, with any edits not yet saved, so onActivityCreated can restore it.
        outState.putParcelable(STATE_KEY_VCARD, userVCardCopy);
        super.onSaveInstanceState(outState);
    }
}
