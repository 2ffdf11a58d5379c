package com.galbeto.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galbeto.sdk.DatingApplication;

/**
 * Implementation of broadcast receiver
 */
public class PackageReplacedReceiver extends BroadcastReceiver {

    /**
     * Receive intent
     *
     * @param context - context holder
     * @param intent  - intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        DatingApplication application = (DatingApplication) context.getApplicationContext();
        // Unregisters before registering, so the app leaves this receiver with a fresh
        // registration request.
        application.getPushMessageManager().unregisterGCM();
        application.getPushMessageManager().registerGCM();
    }

}
