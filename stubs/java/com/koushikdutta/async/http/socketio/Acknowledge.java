/*
 * STAND-IN (stubs/): socket.io client API that SocketManager calls, written from its callers; no
 * served library version has these members. Talks to the stand-in server in stubs/java/standin.
 */
package com.koushikdutta.async.http.socketio;

import org.json.JSONArray;

/** Answers an event that asked for an acknowledgement. */
public interface Acknowledge {
    void acknowledge(JSONArray arguments);
}
