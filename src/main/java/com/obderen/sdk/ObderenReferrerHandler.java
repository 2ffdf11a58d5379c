package com.obderen.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obderen.clientapi.ObderenHttpApiParameters;
import com.obderen.clientapi.InstallAdProvider;
import com.obderen.clientapi.InstallAdProviderImpl;

/**
 * Receives install-referrer broadcasts and reports Obderen-referred installs back to the server on a
 * background thread.
 */
public class ObderenReferrerHandler extends BroadcastReceiver {

    private UsageTrackingParameterBuilder parameterBuilder = new UsageTrackingParameterBuilder();
    private ObderenHttpApiParameters installParams;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only INSTALL_REFERRER broadcasts whose referrer starts with "OBDEREN"
        // (case-insensitive) are reported back as installs.
        if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            ObderenLogger.d("ObderenReferrerHandler", "Not processing install further. This is not the INSTALL_REFERRER intent."); 
            return;
        }
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String referrer = extras.getString("referrer");
                
                // The prefix test ignores case, so "obderen_x" and "OBDEREN_x" are both accepted. Null
                // or empty referrers are dropped.
                if (referrer == null || referrer.length() <= 0 || !referrer.toUpperCase().startsWith("OBDEREN")) {
                    ObderenLogger.d("ObderenReferrerHandler",
                            "Not processing install further. We're not processing an Obderen referrer.");
                    return;
                }
                if (ConnectionManager.isActiveConnection(context)) {
                    // Spawn a background thread to send Obderen install message back to our servers
                    installParams = buildObderenHttpApiParameters(context, referrer);
                    // A Thread can be started only once. A second start() on this same receiver
                    // instance throws IllegalThreadStateException, which the catch below logs.
                    installPostBack.start();
                } else {
                    ObderenLogger.d("ObderenReferrerHandler", "There is no active network connection.");
                }

                // Logged whether or not the post-back was started.
                ObderenLogger.d("ObderenReferrerHandler", "I'm an Obderen referrer");
                
            } else {
                ObderenLogger.d("ObderenReferrerHandler", "Not processing install further.  Referrer is not available.");
            }
        } catch (Exception e) {
            ObderenLogger.e("ObderenReferrerHandler", e.getMessage());
        }
    }
    
    /**
     * Build our usage tracking parameters for the install post-back.
     * 
     * @param context - the context receiving the broadcast.
     * @param referrer - the install referrer string
     */
    private ObderenHttpApiParameters buildObderenHttpApiParameters(Context context, String referrer) {
        return parameterBuilder.buildObderenHttpApiParameters(context, referrer);
    }
    
    /**
     * Send an Obderen install of the requesting app to the Obderen DBs in the cloud.  This thread
     * will only run if there is an active internet connection.
     */
    private Thread installPostBack = new Thread() {
        // Runs off the broadcast thread so the network call does not block onReceive. Any failure
        // is logged and the install is not retried.
        @Override
        public void run() {
            try {
                InstallAdProvider installAdProvider = new InstallAdProviderImpl();
                installAdProvider.sendObderenInstall(installParams);
            } catch (Exception e) {
                ObderenLogger.d("ObderenReferrerHandler", "Error when sending Obderen install " + e.getMessage());
            } 
       }};

}
