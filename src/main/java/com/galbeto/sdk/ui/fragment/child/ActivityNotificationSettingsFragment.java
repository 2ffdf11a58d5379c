/*
 * Notification settings screen restricted to the ACTIVITY group: getUsedGroups tells the base
 * class which group to load, and createAdapter builds the list from the groups the base class
 * returns.
 */
package com.galbeto.sdk.ui.fragment.child;

import com.galbeto.sdk.model.NotificationSettingsGroup;
import com.galbeto.sdk.ui.adapter.NotificationSettingsAdapter;
import com.galbeto.sdk.ui.fragment.NotificationSettingsFragmentBase;

import java.util.ArrayList;
import java.util.List;

public class ActivityNotificationSettingsFragment extends NotificationSettingsFragmentBase {

	public static final String TAG = "ActivityNotificationSettingsFragment";

	@Override
	protected List<NotificationSettingsGroup.NotificationGroupType> getUsedGroups() {
		// A new list is built on each call, so callers can change it freely.
		ArrayList<NotificationSettingsGroup.NotificationGroupType> usedGroups = new ArrayList<>();
		usedGroups.add(NotificationSettingsGroup.NotificationGroupType.ACTIVITY);
		return usedGroups;
	}

	@Override
	protected NotificationSettingsAdapter createAdapter() {
		return new NotificationSettingsAdapter(getActivity(), getGroups());
	}
}
