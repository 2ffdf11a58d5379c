/*
 * In-app banner for chat notifications: sender photo, screen name and the chat icon.
 */
package com.galbeto.sdk.ui.widget.notification;

import android.content.Context;

import com.galbeto.sdk.R;

public class NotificationViewChat extends BaseAppNotificationView {
	public NotificationViewChat(Context context) {
		super(context);
	}

	@Override
	protected int getIconResId() {
		return R.drawable.ic_notification_chat_stub;
	}
}
