/*
 * Decides when to show the rate-the-app popup from counters kept in PreferenceManager, and stops
 * showing it for good once a BusEventRateAppAccepted event records acceptance.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventRateAppAccepted;

import de.greenrobot.event.EventBus;

public class RateTheAppPopupManager {
    private final int SHOW_AT_LOGIN_PERIOD = 4;
    private final int SENT_MESSAGES_PERIOD = 10;

    private DatingApplication application;
    private PreferenceManager preferenceManager;
    private EventBus eventBus;

    public RateTheAppPopupManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
        eventBus = application.getEventBus();
        preferenceManager = application.getPreferenceManager();
        eventBus.register(this, BusEventRateAppAccepted.class);
    }


    public void onEvent(BusEventRateAppAccepted event) {
        preferenceManager.setRateAppAccepted();
    }


    public boolean needToShowAfterLogin() {
        int loginIndex = preferenceManager.getLoginIndex();
        // Shows on every fourth login: indexes 4, 8 and 12 give true, as does 0, and 5 gives
        // false.
        return !preferenceManager.isRateAppAccepted() && loginIndex % SHOW_AT_LOGIN_PERIOD == 0;
    }


    public boolean needToShowAfterSendMessage() {
        int sentMessageCount = preferenceManager.getSentMessageCount();
        // Shows on every tenth sent message: counts 10 and 20 give true, as does 0, and 15 gives
        // false.
        return !preferenceManager.isRateAppAccepted() && sentMessageCount % SENT_MESSAGES_PERIOD == 0;
    }
}
