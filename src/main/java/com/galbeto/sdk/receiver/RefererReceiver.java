/*
 * Forwards each referrer broadcast to a new RefreshTokenReceiver and then a new AnalyticsReceiver,
 * both given the same context and intent.
 */
package com.galbeto.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tn.phoenix.api.utils.RefreshTokenReceiver;

/**
 * Independent helper, needed for receive broadcast intent
 */
public class RefererReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        RefreshTokenReceiver refreshTokenReceiver = new RefreshTokenReceiver();
        refreshTokenReceiver.onReceive(context, intent);

        // Runs after the token receiver, so an exception thrown there stops analytics processing.
        AnalyticsReceiver analyticsReceiver = new AnalyticsReceiver();
        analyticsReceiver.onReceive(context, intent);
    }

}
