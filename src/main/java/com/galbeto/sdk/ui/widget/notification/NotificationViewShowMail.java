/*
 * Push-style banner for mail notifications showing the sender photo, title, body and the chat
 * icon.
 */
package com.galbeto.sdk.ui.widget.notification;

import android.content.Context;

import com.galbeto.sdk.R;

public class NotificationViewShowMail extends BasePushNotificationView {
	public NotificationViewShowMail(Context context) {
		super(context);
	}

	@Override
	protected int getIconResId() {
		return R.drawable.ic_notification_chat_stub;
	}
}
