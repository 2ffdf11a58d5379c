/*
 * Push-style wink banner: sender photo, title and body with the wink icon, but no screen name.
 */
package com.galbeto.sdk.ui.widget.notification;

import android.content.Context;

import com.galbeto.sdk.R;

public class NotificationViewShowWink extends BasePushNotificationView {
	public NotificationViewShowWink(Context context) {
		super(context);
	}

	@Override
	protected int getIconResId() {
		return R.drawable.ic_notification_wink_stub;
	}
}
