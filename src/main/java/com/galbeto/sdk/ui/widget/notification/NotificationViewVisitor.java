/*
 * In-app banner for visitor notifications showing the sender photo, screen name and the visitor
 * icon.
 */
package com.galbeto.sdk.ui.widget.notification;

import android.content.Context;

import com.galbeto.sdk.R;

public class NotificationViewVisitor extends BaseAppNotificationView {

	public NotificationViewVisitor(Context context) {
		super(context);
	}

	@Override
	protected int getIconResId() {
		return R.drawable.ic_notification_visitor_stub;
	}
}
