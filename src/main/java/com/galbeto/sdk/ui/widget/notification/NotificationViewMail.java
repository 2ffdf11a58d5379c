/*
 * In-app banner for mail notifications, shown with the same chat icon as chat banners.
 */
package com.galbeto.sdk.ui.widget.notification;

import android.content.Context;

import com.galbeto.sdk.R;

public class NotificationViewMail extends BaseAppNotificationView {
	public NotificationViewMail(Context context) {
		super(context);
	}

	@Override
	protected int getIconResId() {
		return R.drawable.ic_notification_chat_stub;
	}
}
