/*
 * Banner for both ask-for-photo notification kinds, showing the ask-photo icon with the sender
 * photo and name.
 */
package com.galbeto.sdk.ui.widget.notification;

import android.content.Context;

import com.galbeto.sdk.R;

public class NotificationViewAskForPhoto extends BaseAppNotificationView {

	public NotificationViewAskForPhoto(Context context) {
		super(context);
	}

	@Override
	protected int getIconResId() {
		return R.drawable.ic_notification_ask_photo_stub;
	}
}
