/*
 * getInstance lazily creates one shared instance and returns it on every later call; the private
 * constructor keeps other code from making more.
 */
package com.galbeto.sdk.events.navigation;

public class BusEventSendMessage {

    private static BusEventSendMessage instance;

    private BusEventSendMessage() {}

    public static BusEventSendMessage getInstance() {
        if (instance == null) {
            instance = new BusEventSendMessage();
        }
        return instance;
    }
}
