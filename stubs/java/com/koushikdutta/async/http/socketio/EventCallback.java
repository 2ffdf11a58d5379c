/*
 * STAND-IN (stubs/): socket.io client API that SocketManager calls, written from its callers; no
 * served library version has these members. Talks to the stand-in server in stubs/java/standin.
 */
package com.koushikdutta.async.http.socketio;

import org.json.JSONArray;

/** Receives one named event; called on the Handler given to SocketIOClient.connect. */
public interface EventCallback {
    void onEvent(String event, JSONArray argument, Acknowledge acknowledge);
}
