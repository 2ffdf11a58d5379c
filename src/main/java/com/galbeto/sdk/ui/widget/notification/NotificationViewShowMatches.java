/*
 * Push-style matches banner whose icon follows the current user's target gender.
 */
package com.galbeto.sdk.ui.widget.notification;

import android.content.Context;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.User;

public class NotificationViewShowMatches extends BasePushNotificationView {
	public NotificationViewShowMatches(Context context) {
		super(context);
	}

	@Override
	protected int getIconResId() {
		// Read on each fill, so the icon reflects the current user's vCard at bind time; any
		// gender other than FEMALE gets the male icon.
		User currentUser = application.getUserManager().getCurrentUser();
		if (currentUser.getVCard().getTargetGender().equals(Gender.FEMALE)) {
			return R.drawable.ic_notification_matches_female_stub;
		}
		else {
			return R.drawable.ic_notification_matches_male_stub;
		}
	}
}
