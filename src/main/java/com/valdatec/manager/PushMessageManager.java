/*
 * Process-wide push message manager that makes mail push notifications vibrate and use the system
 * default notification sound. Other push message types keep whatever alert settings the base class
 * gives them.
 */
package com.valdatec.manager;

import android.app.Notification;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.galbeto.sdk.gcm.BasePushMessage;
import com.galbeto.sdk.gcm.ShowMailPushMessage;

public class PushMessageManager extends com.galbeto.sdk.manager.PushMessageManager {

	/**
	 * Shared instance created by getInstance. It keeps the context from its first creation for the
	 * life of the process.
	 */
	protected static PushMessageManager instance;

	/**
	 * Later calls return the existing instance and ignore the context they pass.
	 */
	public static PushMessageManager getInstance(Context context) {
		if (instance == null) {
			instance = new PushMessageManager(context);
		}
		return instance;
	}

	protected PushMessageManager(Context context) {
		super(context);
	}

	@Override
	protected void assignNotificationAlert(
	        Notification notification, BasePushMessage pushMessage) {
	    // Only ShowMailPushMessage instances get vibrate and sound, and the OR keeps any default
	    // flags already set.
	    if (pushMessage instanceof ShowMailPushMessage) {
    		notification.defaults |= Notification.DEFAULT_VIBRATE;
    		Uri alertSound = RingtoneManager
    				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    		notification.sound = alertSound;
	    }
	}

}
