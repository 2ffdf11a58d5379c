/*
 * On a connectivity broadcast, compares the network state NetworkManager remembers with a fresh
 * check, stores the new value, and posts BusEventConnectionChange only when the two differ.
 */
package com.galbeto.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventConnectionChange;
import com.galbeto.sdk.manager.NetworkManager;

/**
 * Implementation of broadcast receiver
 */
public class NetworkConnectionReceiver extends BroadcastReceiver {

    /**
     * Receive intent
     *
     * @param context - context holder
     * @param intent  - intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        DatingApplication application = (DatingApplication) context.getApplicationContext();
        NetworkManager networkManager = application.getNetworkManager();

        boolean lastState = networkManager.getLastNetworkState();
        boolean newState = networkManager.checkNetworkStatus();

        // Stored whether or not it changed; going from false to true posts one event, while true
        // to true posts none.
        networkManager.setLastNetworkState(newState);

        if (lastState != newState) {
            application.getEventBus().post(new BusEventConnectionChange());
        }

    }

}
