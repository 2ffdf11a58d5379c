/*
 * getInstance creates one instance lazily and reuses it for each later call; the constructor is
 * private, so no other instances can be made.
 */
package com.galbeto.sdk.events.navigation;

public class BusEventSendWink {

    private static BusEventSendWink instance;

    private BusEventSendWink() {}

    public static BusEventSendWink getInstance() {
        if (instance == null) {
            instance = new BusEventSendWink();
        }
        return instance;
    }
}
