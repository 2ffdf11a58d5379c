/*
 * Handles a home-type push by logging it and asking the application's fragment mediator to show
 * search; the context must belong to an app whose application object is a DatingApplication, or
 * the cast fails.
 */
package com.galbeto.sdk.gcm;

import android.content.Context;
import android.content.Intent;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.util.Debug;

public class ShowHomePushMessage extends BasePushMessage {


    private final String TAG = "ShowHomePushMessage";

    public ShowHomePushMessage(int smallIcon, int largeIcon, String message, int id) {
        super(smallIcon, largeIcon, message, id);
    }

    @Override
    public void handle(Context context, Intent baseIntent) {
        Debug.logD(TAG, "=== Home notification ===");
        DatingApplication application = ((DatingApplication) context.getApplicationContext());
        application.getFragmentMediator().showSearch();
    }
}
