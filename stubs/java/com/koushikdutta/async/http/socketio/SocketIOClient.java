/*
 * STAND-IN (stubs/): socket.io 0.9 client with the API that SocketManager calls, written from its
 * callers; no served library version has these members. It speaks to the stand-in server in
 * stubs/java/standin over a real socket: an HTTP handshake GET http://host:port/socket.io/1/?<query>
 * (the query of the given URL, which carries key=<refresh token>) answered "<sid>:<hb>:<close>:
 * websocket", then a websocket at ws://host:port/socket.io/1/websocket/<sid>. Callbacks run on the
 * Handler given to connect().
 */
package com.koushikdutta.async.http.socketio;

import android.os.Handler;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocketIOClient {

    /** Wait between reconnect attempts. */
    private static final long RECONNECT_DELAY_MS = 5000;

    private static volatile boolean reconnect;

    private final String host;
    private final int port;
    private final String query;
    private final ConnectCallback connectCallback;
    private final Handler handler;
    private final Map<String, List<EventCallback>> listeners = new HashMap<String, List<EventCallback>>();

    private volatile WebSocketClient webSocket;
    private volatile boolean connected;
    private volatile boolean disconnected;
    private volatile boolean announced;

    /** Thrown when the server refuses the handshake (for example a stale key); not retried. */
    private static class HandshakeRefusedException extends IOException {
        HandshakeRefusedException(String message) {
            super(message);
        }
    }

    private SocketIOClient(String url, ConnectCallback callback, Handler handler) {
        URI uri = URI.create(url);
        this.host = uri.getHost();
        // The URL's scheme is not used: even an https URL is reached over plain HTTP and ws, on
        // port 80 when none is given, where a socket.io client would use TLS.
        this.port = uri.getPort() > 0 ? uri.getPort() : 80;
        this.query = uri.getRawQuery();
        this.connectCallback = callback;
        this.handler = handler;
    }

    /** With true, a dropped or failed connection is tried again every few seconds. */
    public static void setReconnect(boolean enabled) {
        reconnect = enabled;
    }

    public static void connect(String url, ConnectCallback callback, Handler handler) {
        final SocketIOClient client = new SocketIOClient(url, callback, handler);
        client.startAttempt(0);
    }

    public void addListener(String event, EventCallback callback) {
        synchronized (listeners) {
            List<EventCallback> list = listeners.get(event);
            if (list == null) {
                list = new ArrayList<EventCallback>();
                listeners.put(event, list);
            }
            list.add(callback);
        }
    }

    public void removeListener(String event, EventCallback callback) {
        synchronized (listeners) {
            List<EventCallback> list = listeners.get(event);
            if (list != null) {
                list.remove(callback);
            }
        }
    }

    /** Sends an event; dropped when not connected. */
    public void emit(String event, JSONArray args) {
        WebSocketClient ws = webSocket;
        if (!isConnected() || ws == null) {
            return;
        }
        try {
            JSONObject packet = new JSONObject();
            packet.put("name", event);
            packet.put("args", args);
            ws.send("5:::" + packet.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Closes the connection for good: no reconnect follows. */
    public void disconnect() {
        disconnected = true;
        connected = false;
        WebSocketClient ws = webSocket;
        if (ws != null) {
            try {
                if (ws.isOpen()) {
                    ws.send("0::");
                }
                ws.close();
            } catch (Exception ignored) {
                // already closed
            }
        }
    }

    public boolean isConnected() {
        WebSocketClient ws = webSocket;
        return connected && ws != null && ws.isOpen();
    }

    private void startAttempt(final long delayMs) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (delayMs > 0) {
                        Thread.sleep(delayMs);
                    }
                    if (!disconnected) {
                        attempt();
                    }
                } catch (InterruptedException ignored) {
                    // stop trying
                } catch (Exception e) {
                    failed(e);
                }
            }
        }, "socketio-connect");
        thread.setDaemon(true);
        thread.start();
    }

    private void attempt() throws Exception {
        String sid = handshake();
        WebSocketClient ws = new WebSocketClient(new URI("ws://" + host + ":" + port + "/socket.io/1/websocket/" + sid)) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                // the server's "1::" packet marks the connection as up
            }

            @Override
            public void onMessage(String message) {
                onPacket(this, message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                boolean wasUp = connected && webSocket == this;
                if (webSocket == this) {
                    connected = false;
                }
                if (!wasUp) {
                    failed(new IOException("socket closed before connecting: " + reason));
                } else if (reconnect && !disconnected) {
                    startAttempt(RECONNECT_DELAY_MS);
                }
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows and decides about reconnecting
            }
        };
        webSocket = ws;
        ws.connect();
    }

    private String handshake() throws IOException {
        URL url = new URL("http://" + host + ":" + port + "/socket.io/1/" + (query == null ? "" : "?" + query));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            if (code != 200) {
                throw new HandshakeRefusedException("socket.io handshake refused: HTTP " + code);
            }
            String body = read(conn.getInputStream());
            String[] parts = body.split(":");
            if (parts.length < 4 || !parts[3].contains("websocket")) {
                throw new IOException("unexpected socket.io handshake: " + body);
            }
            // Only the session id is used; the heartbeat and close timeouts in parts 1 and 2 are
            // ignored, while a socket.io 0.9 client closes a connection that stays silent past the
            // heartbeat timeout.
            return parts[0];
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private void failed(final Exception e) {
        if (!announced) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!announced) {
                        connectCallback.onConnectCompleted(e, null);
                    }
                }
            });
        }
        if (reconnect && !disconnected && !(e instanceof HandshakeRefusedException)) {
            startAttempt(RECONNECT_DELAY_MS);
        }
    }

    private void onPacket(WebSocketClient ws, String packet) {
        String[] parts = packet.split(":", 4);
        String type = parts[0];
        if ("1".equals(type)) {
            connected = true;
            if (!announced) {
                announced = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        connectCallback.onConnectCompleted(null, SocketIOClient.this);
                    }
                });
            }
        } else if ("2".equals(type)) {
            ws.send("2::");
        } else if ("0".equals(type)) {
            ws.close();
        } else if ("5".equals(type) && parts.length == 4) {
            try {
                JSONObject event = new JSONObject(parts[3]);
                final String name = event.getString("name");
                final JSONArray args = event.has("args") ? event.getJSONArray("args") : new JSONArray();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<EventCallback> targets;
                        synchronized (listeners) {
                            List<EventCallback> list = listeners.get(name);
                            targets = list == null ? new ArrayList<EventCallback>() : new ArrayList<EventCallback>(list);
                        }
                        for (EventCallback callback : targets) {
                            // The acknowledge argument is always null, even for an event packet
                            // whose id ends in '+', for which a socket.io 0.9 client hands over an
                            // Acknowledge that sends an ack packet back.
                            callback.onEvent(name, args, null);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
