/*
 * Notification settings screen that limits the shared settings base to the email group and shows
 * it with the standard settings adapter.
 */
package com.galbeto.sdk.ui.fragment.child;

import com.galbeto.sdk.model.NotificationSettingsGroup;
import com.galbeto.sdk.ui.adapter.NotificationSettingsAdapter;
import com.galbeto.sdk.ui.fragment.NotificationSettingsFragmentBase;

import java.util.ArrayList;
import java.util.List;

public class EmailNotificationSettingsFragment extends NotificationSettingsFragmentBase {
    public static final String TAG = "EmailNotificationSettingsFragment";

    @Override
    protected List<NotificationSettingsGroup.NotificationGroupType> getUsedGroups() {
        ArrayList<NotificationSettingsGroup.NotificationGroupType> result = new ArrayList<NotificationSettingsGroup.NotificationGroupType>();
        result.add(NotificationSettingsGroup.NotificationGroupType.EMAIL);
        return result;
    }

    @Override
    protected NotificationSettingsAdapter createAdapter() {
        return new NotificationSettingsAdapter(getActivity(), getGroups());
    }
}
