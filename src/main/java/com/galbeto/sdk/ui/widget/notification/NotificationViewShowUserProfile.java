/*
 * Push-style banner for user-profile notifications that reuses the visitor icon beside the sender
 * photo and text.
 */
package com.galbeto.sdk.ui.widget.notification;

import android.content.Context;

import com.galbeto.sdk.R;

public class NotificationViewShowUserProfile extends BasePushNotificationView {
	public NotificationViewShowUserProfile(Context context) {
		super(context);
	}

	@Override
	protected int getIconResId() {
		return R.drawable.ic_notification_visitor_stub;
	}
}
