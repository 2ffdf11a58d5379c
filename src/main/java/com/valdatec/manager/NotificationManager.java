/*
 * Configures the SDK notification manager so that only mail notifications vibrate and play the
 * default notification sound. It also points notifications at the app's own auth activity.
 */
package com.valdatec.manager;

import android.app.Notification;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.galbeto.sdk.model.NotificationData;
import com.valdatec.ui.activity.AuthActivity;

public class NotificationManager extends com.galbeto.sdk.manager.NotificationManager {
	public NotificationManager(Context context) {
		super(context);
	}

	/**
	 * Non-mail notification types fall through unchanged. Using |= adds the vibrate flag and keeps
	 * any default flags already set.
	 */
	@Override
	protected void assignNotificationAlert(
			Notification notification, NotificationData notificationData) {
		if (notificationData.getType() == NotificationData.NotificationType.MAIL) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			Uri alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			notification.sound = alertSound;
		}
	}

	@Override
	protected Class getAuthActivityClass() {
		return AuthActivity.class;
	}

}
