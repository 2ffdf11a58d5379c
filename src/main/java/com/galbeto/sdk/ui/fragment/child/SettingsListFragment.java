/*
 * Lists the SettingsFragment.SettingsAction entries as string rows and reports clicks and resumes
 * to a SettingListAction host. The host has to be set through setSettingListAction before onResume
 * or any click, because both call it directly. Entries are rebuilt from all enum values on every
 * initUI, and FEEDBACK is dropped unless a subclass makes isFeedbackAvailable return true. The
 * clicked position is saved in the instance state; after a restore in landscape it is shown as the
 * checked row, and in portrait the choices are cleared on every resume.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.TrackingManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.ui.fragment.BaseContentFragment;
import com.galbeto.sdk.ui.fragment.SettingsFragment;
import com.galbeto.sdk.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsListFragment extends BaseContentFragment implements AdapterView.OnItemClickListener {

    public static final String FRAGMENT_TAG = "SETTINGS_FRAGMENT_TAG";

    private static final String SELECTED_LIST_POSITION = "selected_position";
    protected ListView listView;
    protected ArrayAdapter<String> adapter;
    protected List<SettingsFragment.SettingsAction> settingsActions = new ArrayList<SettingsFragment.SettingsAction>();
    protected TrackingManager trackingManager;

    /**
     * Stays -1 until a row is clicked. Positions index settingsActions, which has the same order
     * as the adapter's strings.
     */
    private int selectedPosition = -1;
    private SettingListAction settingListAction;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onActivityCreated(savedInstanceState);

        injectViewById(R.layout.fragment_settings_list);
        preferenceManager = getApplication().getPreferenceManager();
        trackingManager = getApplication().getTrackingManager();
        initUI();

        tryRestoreState(savedInstanceState);
    }

    /**
     * The label array is filled index by index from settingsActions, so adapter position i maps to
     * settingsActions.get(i). For example, with FEEDBACK removed, every entry declared after it
     * moves up one position.
     */
    protected void initUI() {
        listView = (ListView) getView().findViewById(android.R.id.list);

        createSettingsList();

        String[] settings = new String[settingsActions.size()];

        for (int i = 0; i < settingsActions.size(); i++) {
            settings[i] = getString(settingsActions.get(i).getStringId());
        }

        adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_settings, settings);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is told on each resume. In portrait no row stays checked afterwards.
        settingListAction.onSettingsListResumed();

        if (ScreenUtils.isPortrait(getApplication())) {
            listView.clearChoices();
        }
    }

    private void tryRestoreState(Bundle savedInstanceState) {
        // Restoring keeps selectedPosition in any orientation;
        // the list's checked state is set only in landscape.
        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_LIST_POSITION)) {
            selectedPosition = savedInstanceState.getInt(SELECTED_LIST_POSITION);
            if (ScreenUtils.isLandscape(getApplication())) {
                selectListItem(selectedPosition);
            }
        }
    }

    protected void createSettingsList() {
        // Clearing first keeps repeated initUI calls from adding the entries twice. The order
        // follows the enum's declaration order.
        settingsActions.clear();

        for (SettingsFragment.SettingsAction setting : SettingsFragment.SettingsAction.values()) {
            settingsActions.add(setting);
        }

        if (!isFeedbackAvailable()) {
            settingsActions.remove(SettingsFragment.SettingsAction.FEEDBACK);
        }
    }

    /**
     * The base version always returns false, so FEEDBACK is removed unless a subclass overrides
     * this.
     */
    protected boolean isFeedbackAvailable() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        trackingManager.trackPageView(GATracking.Pages.SETTINGS_LIST);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The position is written before super so it is part of the bundle the base class saves.
        outState.putInt(SELECTED_LIST_POSITION, selectedPosition);
        super.onSaveInstanceState(outState);
    }

    protected int getBottomMenuHeight() {
        DatingApplication singleApplication = (DatingApplication) getActivity().getApplication();
        return singleApplication.getFragmentMediator().getBottomMenuHeight();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is stored for onSaveInstanceState before the host handles the selection.
        selectedPosition = position;
        settingListAction.onSettingItemSelected(position);
    }

    private void selectListItem(int position) {
        // Checking a row only changes the list's display; the host is not notified.
        listView.setItemChecked(position, true);
    }

    @Override
    public String getTagForFragment() {
        return FRAGMENT_TAG;
    }

    @Override
    public int getActionBarTitleView() {
        return R.layout.action_bar_title_without_menu;
    }

    public void setSettingListAction(SettingListAction settingListAction) {
        this.settingListAction = settingListAction;
    }

    public List<SettingsFragment.SettingsAction> getSettingsActions() {
        return settingsActions;
    }

    public interface SettingListAction {
        void onSettingItemSelected(int position);

        void onSettingsListResumed();
    }

    @Override
    protected boolean needSetFragmentAsCurrentContent() {
        return false;
    }

}
