/*
 * getInstance lazily creates one shared object and returns it on each later call; the private
 * constructor blocks direct construction.
 */
package com.galbeto.sdk.events.navigation;

public class BusEventOpenSearch {

    private static BusEventOpenSearch instance;

    private BusEventOpenSearch() {}

    public static BusEventOpenSearch getInstance() {
        if (instance == null) {
            instance = new BusEventOpenSearch();
        }
        return instance;
    }
}
