/*
 * getInstance lazily creates one shared instance on the first call and returns that same object
 * afterwards; the private constructor blocks other instances.
 */
package com.galbeto.sdk.events.navigation;

public class BusEventAddToFavorites {

    private static BusEventAddToFavorites instance;

    private BusEventAddToFavorites() {
    }

    public static BusEventAddToFavorites getInstance() {
        if (instance == null) {
            instance = new BusEventAddToFavorites();
        }
        return instance;
    }
}
