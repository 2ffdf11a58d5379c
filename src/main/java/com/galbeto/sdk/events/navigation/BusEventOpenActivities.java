/*
 * getInstance builds a single shared instance on first use and returns it on every later call; the
 * constructor is private.
 */
package com.galbeto.sdk.events.navigation;

public class BusEventOpenActivities {

    private static BusEventOpenActivities instance;

    private BusEventOpenActivities() {}

    public static BusEventOpenActivities getInstance() {
        if (instance == null) {
            instance = new BusEventOpenActivities();
        }
        return instance;
    }
}
