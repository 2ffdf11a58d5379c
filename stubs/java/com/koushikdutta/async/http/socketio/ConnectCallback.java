/*
 * STAND-IN (stubs/): socket.io client API that SocketManager calls, written from its callers; no
 * served library version has these members. Talks to the stand-in server in stubs/java/standin.
 */
package com.koushikdutta.async.http.socketio;

/** Told when the connection first comes up (client set), or of each attempt that fails before (ex set). */
public interface ConnectCallback {
    void onConnectCompleted(Exception ex, SocketIOClient client);
}
