/*
 * Handles reminder alarms: when the intent's type extra names the register or login reminder, it
 * records a tracking event, posts a status-bar notification titled with the app name, updates that
 * reminder's interval and stores when the next one is due. Alarms are restored at the end of every
 * broadcast, including ones with no extras or an unknown type.
 */
package com.galbeto.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.NotificationManager;
import com.galbeto.sdk.manager.TrackingManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.NotificationData;

public class AuthorizeRemindersReceiver extends BroadcastReceiver {

    /**
     * Set at the start of each onReceive before the helper methods run, since they read both.
     */
    private DatingApplication application;
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        application = (DatingApplication) context.getApplicationContext();
        notificationManager = application.getNotificationManager();

        if (extras != null) {
            String type = extras.getString(NotificationManager.EXTRAS_KEY_TYPE);
            if (NotificationManager.REMIND_TO_REGISTER.equals(type)) {
                showRegistrationReminderNotification();
                notificationManager.updateRegistrationReminderInterval();
                // The next due time is now plus the period read after
                // updateRegistrationReminderInterval, so it reflects whatever that update left; a
                // period of 3600000 ms puts it one hour ahead.
                notificationManager.storeAlarmSchedule(
                        System.currentTimeMillis() + notificationManager.getRegistrationReminderPeriod(),
                        NotificationManager.REMIND_TO_REGISTER);

            } else if (NotificationManager.REMIND_TO_LOGIN.equals(type)) {
                showLoginReminderNotification();
                notificationManager.updateLoginReminderInterval();
                notificationManager.storeAlarmSchedule(
                        System.currentTimeMillis() + notificationManager.getLoginReminderPeriod(),
                        NotificationManager.REMIND_TO_LOGIN);
            }
        }

        notificationManager.restoreAlarms();
    }

    private void showRegistrationReminderNotification() {
        TrackingManager trackingManager = application.getTrackingManager();
        trackingManager.trackEvent(GATracking.Category.REMINDERS, GATracking.Action.SHOW,
                GATracking.Label.REGISTRATION_REMINDER);

        showRemindNotification(NotificationData.NotificationType.SHOW_SIGN_UP, application.getString(R.string.registration_reminder_message));
    }

    private void showLoginReminderNotification() {
        TrackingManager googleAnalyticsManager = application.getTrackingManager();
        googleAnalyticsManager.trackEvent(GATracking.Category.REMINDERS, GATracking.Action.SHOW,
                GATracking.Label.LOGIN_REMINDER);

        showRemindNotification(NotificationData.NotificationType.SHOW_LOGIN, application.getString(R.string.login_reminder_message));

    }

    /**
     * Both reminder paths share this: it builds a NotificationData of the given type and hands it
     * to NotificationManager for display.
     */
    private void showRemindNotification(NotificationData.NotificationType notificationType, String message) {

        NotificationData statusBarMessage = new NotificationData(notificationType);
        statusBarMessage.setTitle(application.getString(R.string.app_name));
        statusBarMessage.setBody(message + "");

        notificationManager.processNotifications(statusBarMessage);
    }
}
