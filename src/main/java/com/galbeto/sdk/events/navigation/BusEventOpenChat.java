/*
 * getInstance creates one instance lazily and keeps returning it; outside code cannot construct
 * another through the private constructor.
 */
package com.galbeto.sdk.events.navigation;

public class BusEventOpenChat {

    private static BusEventOpenChat instance;

    private BusEventOpenChat() {}

    public static BusEventOpenChat getInstance() {
        if (instance == null) {
            instance = new BusEventOpenChat();
        }
        return instance;
    }
}
