/*
 * Close-side-menu event shared as one lazily created instance, which getInstance returns.
 */
package com.galbeto.sdk.events;

public class BusEventCloseSideMenu {

    private static BusEventCloseSideMenu instance;

    public static BusEventCloseSideMenu getInstance() {
        if (instance == null) {
            instance = new BusEventCloseSideMenu();
        }
        return instance;
    }

}
