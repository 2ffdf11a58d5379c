/*
 * getInstance creates one shared instance on its first call and returns that same instance
 * afterwards; construction elsewhere is blocked by the private constructor.
 */
package com.galbeto.sdk.events.navigation;

public class BusEventRemoveFromFavorites {

    private static BusEventRemoveFromFavorites instance;

    private BusEventRemoveFromFavorites() {}

    public static BusEventRemoveFromFavorites getInstance() {
        if (instance == null) {
            instance = new BusEventRemoveFromFavorites();
        }
        return instance;
    }
}
