/*
 * Handles incoming GCM broadcasts in two cases chosen by their extras. A registration_id extra is
 * saved as the GCM token and passed to sendGCMRegId. Otherwise a tc extra marks the intent with
 * the push key set to true, passes it to handleNotification, and posts a main-thread task that
 * reports receipt of the push using the tc value as id. Intents with neither extra, or no extras,
 * are ignored, and registration_id wins if both are present.
 */
package com.galbeto.sdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.util.Debug;

public class GCMReceiver extends WakefulBroadcastReceiver {


    /**
     * Constants
     */

    private final String TAG = "GCMReceiver";

    private final String KEY_REGISTRATION = "registration_id";
    private final String KEY_TC = "tc";


    /**
     * Receive intent
     *
     * @param context - context holder
     * @param intent  - intent
     */
    @Override
    public void onReceive(Context context, final Intent intent) {

        final DatingApplication application = (DatingApplication) context.getApplicationContext();
        final Intent receivedIntent = intent;
        final Bundle extras = receivedIntent.getExtras();

        if (extras != null) {
            if (extras.containsKey(KEY_REGISTRATION)) {
                application.getPreferenceManager().setGCMToken(intent.getExtras().getString(KEY_REGISTRATION));
                application.getPushMessageManager().sendGCMRegId(intent.getStringExtra(KEY_REGISTRATION));

            } else if (extras.containsKey(KEY_TC)) {
                receivedIntent.putExtra(application.getPushMessageManager().getPushKey(), true);
                application.getPushMessageManager().handleNotification(receivedIntent);

                // The tracking request is posted to the main looper, so it runs on the main thread
                // after onReceive returns.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final String id = receivedIntent.getStringExtra(KEY_TC);
                        application.getNetworkManager().requestTrackPushNotificationReceive(id);
                        Debug.logD(TAG, "Message received: " + String.valueOf(intent) + " id=" + id);
                    }
                });

            }
        }
    }

}
