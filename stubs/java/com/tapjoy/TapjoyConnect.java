/*
 * Stand-in for the legacy Tapjoy connect API (com.tapjoy.TapjoyConnect), because the Tapjoy SDK is
 * not served. The ad network is not rebuilt: the stand-in records each connect request and each
 * completed action, so that a test can see a conversion reached it.
 */
package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TapjoyConnect {
    private static TapjoyConnect instance;
    private static final List<String> connectRequests = Collections.synchronizedList(new ArrayList<String>());

    private final List<String> completedActions = Collections.synchronizedList(new ArrayList<String>());

    private TapjoyConnect() {
    }

    public static synchronized void requestTapjoyConnect(Context context, String appId, String secretKey) {
        connectRequests.add(appId);
        if (instance == null) {
            instance = new TapjoyConnect();
        }
    }

    /** The connection made by requestTapjoyConnect, or null before the first request. */
    public static synchronized TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void actionComplete(String actionId) {
        completedActions.add(actionId);
    }

    /** App ids of the connect requests so far (each one counts as an install conversion). */
    public static List<String> getConnectRequests() {
        return connectRequests;
    }

    /** Action ids reported through actionComplete. */
    public List<String> getCompletedActions() {
        return completedActions;
    }
}
