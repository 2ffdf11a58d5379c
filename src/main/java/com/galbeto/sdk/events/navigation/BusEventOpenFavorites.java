/*
 * getInstance creates a single shared instance on first use and then returns that same object; the
 * private constructor prevents other instances.
 */
package com.galbeto.sdk.events.navigation;

public class BusEventOpenFavorites {

    private static BusEventOpenFavorites instance;

    private BusEventOpenFavorites() {}

    public static BusEventOpenFavorites getInstance() {
        if (instance == null) {
            instance = new BusEventOpenFavorites();
        }
        return instance;
    }
}
