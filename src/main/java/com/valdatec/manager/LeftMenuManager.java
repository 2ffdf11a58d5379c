/*
 * Customises the SDK list-based side menu. It fixes which menu entries exist, tints the header by
 * the current user's gender and uses a cyclic-banner adapter. Once initManagers has run, every
 * current-user-info event refreshes the counters and redraws the menu list.
 */
package com.valdatec.manager;

import android.content.Context;
import android.widget.BaseAdapter;

import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.manager.ListLeftMenuManager;
import com.galbeto.sdk.model.User;
import com.valdatec.R;
import com.valdatec.ui.adapter.HomeMenuAdapter;

import java.util.List;

public class LeftMenuManager extends ListLeftMenuManager {

	/**
	 * The list receives the entries in this order, including the header and banner slots.
	 */
	@Override
	protected void initMenuItems(List<LeftMenuItemType> menuItems) {
		menuItems.add(LeftMenuItemType.HEADER);
		menuItems.add(LeftMenuItemType.SEARCH);
		menuItems.add(LeftMenuItemType.COMMUNICATIONS);
		menuItems.add(LeftMenuItemType.LIKE_OR_NOT);
		menuItems.add(LeftMenuItemType.BANNER);
		menuItems.add(LeftMenuItemType.NEAR_ME);
		menuItems.add(LeftMenuItemType.MATCHES);
		menuItems.add(LeftMenuItemType.ACTIVITIES);
		menuItems.add(LeftMenuItemType.FAVORITES);
		menuItems.add(LeftMenuItemType.FEEDBACK);
	}

    /**
     * Runs after the base headers are added so that headerView exists. The current user must be
     * present, because its vCard gender is read without a null check.
     */
    @Override
    protected void addListHeaders() {
        super.addListHeaders();
        User user = application.getUserManager().getCurrentUser();
        switch (user.getVCard().getGender()) {
        case FEMALE:
            headerView.setBackgroundResource(R.drawable.bg_sidebar_header_female);
            break;
        case MALE:
            headerView.setBackgroundResource(R.drawable.bg_sidebar_header_male);
            break;
        // Genders other than male or female keep whatever background the base header already had.
        default:
            break;
        }
    }

	public LeftMenuManager(Context context) {
		super(context);
	}
	
	@Override
	protected BaseAdapter createMainMenuAdapter() {
		// The adapter gets the menu entries built from initMenuItems and a layout for the cyclic
		// banner row.
		return new HomeMenuAdapter(application, createLeftMenuItems(), R.layout.left_menu_banner_cyclic);
	}
	
    @Override
    protected void initManagers() {
        super.initManagers();
        // The base managers are set up before registering, and without this registration onEvent
        // would never be delivered.
        application.getEventBus().register(this, BusEventCurrentUserInfoReceived.class);
    }

    @Override
    public void onEvent(BusEventCurrentUserInfoReceived event) {
        // Counters are recomputed before the adapter is notified, so the redrawn rows show the new
        // values.
        updateCounters();
        mainMenuAdapter.notifyDataSetChanged();
    }

}
