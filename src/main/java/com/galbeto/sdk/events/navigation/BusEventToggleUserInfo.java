/*
 * getInstance lazily creates and then reuses one shared instance; with no declared constructor,
 * other code can still construct separate instances.
 */
package com.galbeto.sdk.events.navigation;

public class BusEventToggleUserInfo {

    private static BusEventToggleUserInfo instance;

    public static BusEventToggleUserInfo getInstance() {
        if (instance == null) {
            instance = new BusEventToggleUserInfo();
        }
        return instance;
    }
}
