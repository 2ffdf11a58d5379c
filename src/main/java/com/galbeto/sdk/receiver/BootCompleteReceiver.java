/*
 * Runs when the boot broadcast arrives, casting the application context to DatingApplication so it
 * can start the background service first and restore alarms second.
 */
package com.galbeto.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galbeto.sdk.DatingApplication;

/**
 * Starts the activity service in background mode and restores alarms.
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        DatingApplication application = (DatingApplication) context.getApplicationContext();
        application.startActivityServiceInBackgroundMode();
        application.getNotificationManager().restoreAlarms();
    }
}
