/*
 * Runs the app's REST calls and wires up its socket and event-bus subscriptions. executeAction
 * fills an HttpParams from the action and the session, wraps it in a Call held in calls, and runs
 * it on a daemon thread pool; the Call then posts its parsed response or error back to
 * onCallFinished on the main thread. There, auth results update and persist the session. A 401
 * parks the action in waitingForRefresh and starts a single RefreshTokenAction, and when that
 * finishes the parked actions are either sent again or delivered with their failure. stopRequests
 * drops every pending call so none of them reaches subscribers.
 */
package tn.phoenix.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.galbeto.sdk.events.BusEventAppOnMaintenance;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import tn.phoenix.api.actions.AuthAction;
import tn.phoenix.api.actions.LogoutAction;
import tn.phoenix.api.actions.RefreshTokenAction;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.data.AuthData;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.messages.ApiMessage;
import tn.phoenix.api.messages.RefreshTokenReceivedEvent;
import tn.phoenix.api.messages.ServerMessage;
import tn.phoenix.api.rpc.RPCAction;
import tn.phoenix.api.rpc.chatrooms.BaseRoomMessage;
import tn.phoenix.api.utils.Debug;
import tn.phoenix.api.utils.DeviceUtils;

/**
 * The client of the server API. Each ServerAction is sent over HTTP on a background thread; its
 * response is parsed into the action's ServerResponse type and the action is then posted, on the
 * main thread, to the subscribers registered for its class (methods named onServerAction, of any
 * visibility). RPC actions, server messages and room messages go through the socket.
 */
public class PhoenixAPI {

    /**
     * These are the subscriber method names the buses look up, since register here takes a method
     * name; subscribers must declare exactly these names.
     */
    private static final String SERVER_ACTION_METHOD = "onServerAction";
    private static final String API_MESSAGE_METHOD = "onApiMessage";
    /**
     * Where RefreshTokenReceiver leaves a refresh token handed over by the install referrer.
     */
    private static final String REFRESH_TOKEN_KEY = "refresh_token_key";
    /**
     * 401 is compared with the meta code of a parsed body in needsRefresh, and 503 with the raw
     * HTTP code of a call.
     */
    private static final int UNAUTHORIZED = 401;
    private static final int SERVICE_UNAVAILABLE = 503;
    /**
     * The same limit applies separately to connecting and to reading.
     */
    private static final int TIMEOUT_MS = 30000;
    /**
     * This value is sent as is in the App-Marker header.
     */
    private static final String APP_MARKER = "YOUR_APP_MARKER";

    private final Context context;
    private final String serverUrl;
    private final String userAgent;
    private final Debug debug;
    /**
     * A private bus, separate from EventBus.getDefault, so server actions reach only the
     * subscribers registered through registerServerAction.
     */
    private final EventBus serverActionBus = new EventBus();
    private final StorageManager storageManager;
    private final SocketManager socketManager;
    /**
     * Finished calls are delivered through this handler, so onCallFinished and its refresh
     * bookkeeping always run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool gives each concurrent request a thread and reuses idle ones. Daemon threads do
     * not keep the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "PhoenixAPI");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Holds the calls in flight. A call that is gone from this set when it finishes was stopped
     * and is not delivered. Iteration must hold the set's lock, as stopRequests does.
     */
    private final Set<Call> calls = Collections.synchronizedSet(new HashSet<Call>());
    /**
     * Actions answered 401 while a token refresh runs; they are sent again once it is done.
     */
    private final List<ServerAction> waitingForRefresh = new ArrayList<ServerAction>();
    /**
     * Marks actions already sent again after a refresh. It compares by identity, so an action
     * class's own equals cannot merge two instances. A second 401 for a marked action is delivered
     * rather than refreshed again.
     */
    private final Set<ServerAction> retried =
            Collections.newSetFromMap(new IdentityHashMap<ServerAction, Boolean>());
    private ServerSession session;

    private PhoenixAPI(Builder builder) {
        context = builder.context;
        serverUrl = builder.serverUrl;
        userAgent = builder.userAgent;
        debug = new Debug(builder.debug);
        storageManager = new StorageManager(context);
        // A stored session survives restarts. A fresh one holds only device ids until an
        // AuthAction succeeds; after that it is updated in place, not replaced.
        session = storageManager.getSession();
        if (session == null) {
            session = createSession();
        }
        URL url = parseUrl(serverUrl);
        int restPort = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        int socketPort = builder.socketPort > 0 ? builder.socketPort : restPort + 1;
        // SocketManager appends ":" + port itself.
        socketManager = new SocketManager(url.getProtocol() + "://" + url.getHost(), socketPort, debug);
        // Subscribes to the default bus so that a refresh token announced later by
        // RefreshTokenReceivedEvent is used at once.
        EventBus.getDefault().register(this, API_MESSAGE_METHOD, RefreshTokenReceivedEvent.class);
        // Also picks up a token that was stored before this instance existed.
        refreshWithReceivedToken();
    }

    private static URL parseUrl(String serverUrl) {
        try {
            return new URL(serverUrl);
        } catch (IOException e) {
            // MalformedURLException is an IOException, so a missing or malformed url stops
            // construction here, before the socket manager is created.
            throw new IllegalArgumentException("Bad server url: " + serverUrl, e);
        }
    }

    private ServerSession createSession() {
        String deviceId = DeviceUtils.createDeviceId(context);
        String multisiteId;
        try {
            // The multisite id is the decimal string of getDeviceIdCRC32. Any RuntimeException
            // from it falls back to the device id, so the session always gets both ids.
            multisiteId = String.valueOf(DeviceUtils.getDeviceIdCRC32(context));
        } catch (RuntimeException e) {
            // No access to the telephony ids.
            multisiteId = deviceId;
        }
        return new ServerSession(deviceId, multisiteId);
    }

    public static class Builder {
        private final Context context;
        private String serverUrl;
        private boolean debug;
        private String userAgent;
        private int socketPort;

        public Builder(Context context) {
            // Only the application context is kept, so the long-lived API never holds on to an
            // Activity.
            this.context = context.getApplicationContext();
        }

        /**
         * The REST base, e.g. http://host:port; action urls are appended to it.
         */
        public Builder setServerUrl(String serverUrl) {
            // Required: parseUrl rejects a null or malformed value when create runs.
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        /**
         * The socket's port on the same host; without it, the REST port + 1.
         */
        public Builder setSocketPort(int socketPort) {
            // Zero or a negative value counts as unset.
            this.socketPort = socketPort;
            return this;
        }

        public PhoenixAPI create() {
            // Runs on the calling thread: it reads the default preferences and may start a
            // RefreshTokenAction right away.
            return new PhoenixAPI(this);
        }
    }

    // ---------------------------------------------------------------- subscribers

    public void registerServerAction(Object subscriber, Class<? extends ServerAction> eventType,
                                     Class<? extends ServerAction>... moreEvent) {
        // Registers methods named onServerAction on the private bus for each listed action class.
        serverActionBus.register(subscriber, SERVER_ACTION_METHOD, eventType, moreEvent);
    }

    public void unregisterServerAction(Object subscriber, Class<? extends ServerAction> eventType) {
        serverActionBus.unregister(subscriber, eventType);
    }

    /**
     * Null types mean all of them.
     */
    public void unregisterServerActions(Object subscriber, Class<? extends ServerAction>[] eventTypes) {
        if (eventTypes != null) {
            serverActionBus.unregister(subscriber, eventTypes);
        } else {
            serverActionBus.unregister(subscriber);
        }
    }

    public void registerRPCAction(Object subscriber, Class<? extends RPCAction> eventType,
                                  Class<? extends RPCAction>... moreEvent) {
        // RPC actions, room messages and server messages are handed to SocketManager, so their
        // delivery depends on the socket, not on the HTTP path below.
        socketManager.registerRPCAction(subscriber, eventType, moreEvent);
    }

    public void unregisterRPCActions(Object subscriber, Class<? extends RPCAction>[] eventTypes) {
        socketManager.unregisterRPCActions(subscriber, eventTypes);
    }

    public void registerRoomMessage(Object subscriber, Class<? extends BaseRoomMessage> eventType,
                                    Class<? extends BaseRoomMessage>... moreEvent) {
        socketManager.registerRoomMessage(subscriber, eventType, moreEvent);
    }

    public void unregisterRoomMessages(Object subscriber) {
        socketManager.unregisterRoomMessages(subscriber);
    }

    public void registerServerMessage(Object subscriber, Class<? extends ServerMessage> eventType) {
        socketManager.registerServerMessage(subscriber, eventType);
    }

    /**
     * Api messages go through the default bus, to methods named onApiMessage.
     */
    public void registerApiMessage(Object subscriber, Class<? extends ApiMessage> eventType) {
        // This is the same default bus the API itself listens on for RefreshTokenReceivedEvent.
        EventBus.getDefault().register(subscriber, API_MESSAGE_METHOD, eventType);
    }

    public void unregisterApiMessage(Object subscriber, Class<? extends ApiMessage> eventType) {
        EventBus.getDefault().unregister(subscriber, eventType);
    }

    // ---------------------------------------------------------------- session

    /**
     * Never null; without a sign-in it holds only the device ids.
     */
    public ServerSession getSession() {
        return session;
    }

    /**
     * Drops the tokens, here and in storage; the device ids stay.
     */
    public void clearSession() {
        session.clearTokens();
        storageManager.clear();
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * The headers of every request: the bearer token while signed in, the app marker, the
     * user agent.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // The map is built fresh for each request, so a Call keeps the token it was created with
        // even if the session changes before the request runs.
        if (session.isAlive()) {
            headers.put("Authorization", "Bearer " + session.getAccessToken());
        }
        headers.put("App-Marker", APP_MARKER);
        // Marks the request the way browser AJAX calls mark theirs.
        headers.put("X-Requested-With", "XMLHttpRequest");
        if (userAgent != null) {
            headers.put("User-Agent", userAgent);
        }
        return headers;
    }

    // ---------------------------------------------------------------- socket

    /**
     * Must run on a thread with a Looper; does nothing without a live session.
     */
    public void connectToWebSocket() {
        socketManager.connectSocket(session);
    }

    public void destroy() {
        socketManager.destroy();
    }

    public boolean isSocketConnected() {
        return socketManager.isConnected();
    }

    /**
     * Dropped while the socket is not connected.
     */
    public void executeRPCAction(RPCAction action) {
        socketManager.executeRPCAction(action);
    }

    // ---------------------------------------------------------------- HTTP

    /**
     * Sends the action; the same instance may be sent again once it has come back.
     */
    public void executeAction(ServerAction action) {
        // Clearing the previous result lets the same instance be sent again, as the refresh path
        // does. onRequestCreate then fills the parameters from the current session.
        action.setResponse(null);
        action.setException(null);
        HttpParams params = new HttpParams();
        action.onRequestCreate(params, session);
        // The call is added before it is queued, so a stopRequests that runs in between still
        // cancels it and keeps it from being delivered.
        final Call call = new Call(action, params, getHeaders());
        calls.add(call);
        executor.execute(call);
    }

    /**
     * Cancels every request in flight; none of them is delivered.
     */
    public void stopRequests() {
        // Holds the set's lock while iterating, as Collections.synchronizedSet requires. cancel
        // disconnects any open connection, so a blocked request can end early.
        synchronized (calls) {
            for (Call call : calls) {
                call.cancel();
            }
            calls.clear();
        }
        // Parked actions and retry marks are dropped too, so a later refresh result sends nothing
        // again.
        waitingForRefresh.clear();
        retried.clear();
    }

    @SuppressWarnings("unused")
    private void onApiMessage(RefreshTokenReceivedEvent event) {
        refreshWithReceivedToken();
    }

    private void refreshWithReceivedToken() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String refreshToken = preferences.getString(REFRESH_TOKEN_KEY, null);
        // isEmpty covers both a missing key (null) and an empty string.
        if (!TextUtils.isEmpty(refreshToken)) {
            // A handed-over token is used once.
            preferences.edit().remove(REFRESH_TOKEN_KEY).commit();
            // This is sent like any other action. Because it is a RefreshTokenAction, its result
            // also releases any actions parked by then.
            executeAction(new RefreshTokenAction(refreshToken));
        }
    }

    /**
     * On the main thread, once the call is done.
     */
    private void onCallFinished(Call call, ServerResponse response, Throwable exception) {
        if (!calls.remove(call)) {
            // Stopped meanwhile.
            return;
        }
        // This checks the raw HTTP code, even when the body could not be parsed. The action is
        // still delivered afterwards.
        if (call.code == SERVICE_UNAVAILABLE) {
            // down for maintenance: the app's activities show it
            EventBus.getDefault().post(new BusEventAppOnMaintenance());
        }
        ServerAction action = call.action;
        // Exactly one of response and exception is non-null, as Call.run ensures.
        action.setResponse(response);
        action.setException(exception);
        // Only a successful auth response that carries data updates the tokens. The session is
        // changed in place and then written to storage so it survives a restart.
        if (action instanceof AuthAction && action.isSuccess() && response.getData() != null) {
            session.update((AuthData) response.getData());
            storageManager.storeSession(session);
        }
        if (action instanceof LogoutAction && action.isSuccess()) {
            clearSession();
        }
        // A 401 on a non-auth action parks the action without delivering it. Only the first parked
        // action starts a refresh, and later ones wait for that same one. For example, three
        // actions failing together produce one RefreshTokenAction and, on success, three sends
        // again.
        if (needsRefresh(action)) {
            retried.add(action);
            waitingForRefresh.add(action);
            if (waitingForRefresh.size() == 1) {
                // Uses the refresh token held now. The RefreshTokenAction comes back through
                // onCallFinished like any other action.
                executeAction(new RefreshTokenAction(session.getRefreshToken()));
            }
            return;
        }
        // Once an action is delivered its mark is removed, so a later send of the same instance
        // can trigger a refresh again.
        retried.remove(action);
        if (response != null) {
            // Only a parsed response gives onResponseReceived a status. A failed call is posted
            // with its exception alone.
            action.onResponseReceived(response.getStatus());
        }
        serverActionBus.post(action);
        // The refresh result reaches its own subscribers before the parked actions are sent again
        // or failed.
        if (action instanceof RefreshTokenAction) {
            // The list is cleared before the loop, so the next batch starts empty, and the copy
            // keeps the loop independent of that clearing.
            List<ServerAction> waiting = new ArrayList<ServerAction>(waitingForRefresh);
            waitingForRefresh.clear();
            for (ServerAction waitingAction : waiting) {
                // On success each parked action is sent again with fresh headers. It stays in
                // retried, so a second 401 is delivered and not refreshed again.
                if (action.isSuccess()) {
                    executeAction(waitingAction);
                } else {
                    // On failure each parked action is posted with the 401 response it already
                    // holds.
                    retried.remove(waitingAction);
                    serverActionBus.post(waitingAction);
                }
            }
        }
    }

    /**
     * A stale access token: refreshed once per action, when a refresh token is held.
     */
    private boolean needsRefresh(ServerAction action) {
        // Reads the response onCallFinished has just set. An AuthAction is delivered with its 401
        // as is, and an empty refresh token also means plain delivery.
        ServerResponse response = action.getResponse();
        return response != null && response.getMeta() != null
                && response.getMeta().getCode() == UNAUTHORIZED
                && !(action instanceof AuthAction)
                && !TextUtils.isEmpty(session.getRefreshToken())
                && !retried.contains(action);
    }

    /**
     * The ServerResponse type of an action: the first type argument, walking up from its class,
     * that is not a type variable.
     */
    static Type getResponseType(Class<?> actionClass) {
        // Example: for a class declared as Foo<R> extends Bar<R>, the first step sees only the
        // variable R and moves up to Bar's superclass. Only argument index 0 is read at each step.
        Class<?> clazz = actionClass;
        while (clazz != null && clazz != Object.class) {
            Type superType = clazz.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (!(argument instanceof TypeVariable)) {
                    return argument;
                }
            }
            clazz = clazz.getSuperclass();
        }
        // When no concrete argument is found, the body is parsed as a plain ServerResponse.
        return ServerResponse.class;
    }

    /**
     * RequestParams that hand out what they hold, to be written by HttpURLConnection.
     */
    private static class HttpParams extends RequestParams {

        /**
         * Gives the form-urlencoded string, used both as the GET query and as the urlencoded POST
         * body.
         */
        String encoded() {
            return getParamString();
        }

        List<BasicNameValuePair> fields() {
            return getParamsList();
        }

        /**
         * A non-empty map switches the POST body to multipart.
         */
        Map<String, StreamWrapper> streams() {
            return streamParams;
        }
    }

    private class Call implements Runnable {
        final ServerAction action;
        private final HttpParams params;
        private final Map<String, String> headers;
        /**
         * Volatile because cancel runs on another thread and must see the connection and flag
         * while run is in progress.
         */
        private volatile HttpURLConnection connection;
        private volatile boolean cancelled;
        /**
         * The raw HTTP status, written on the pool thread and read by onCallFinished on the main
         * thread. It stays 0 if no status was received.
         */
        private volatile int code;

        Call(ServerAction action, HttpParams params, Map<String, String> headers) {
            this.action = action;
            this.params = params;
            this.headers = headers;
        }

        /**
         * Disconnecting from another thread can make a blocked connect or read fail early. The
         * cancelled flag then stops delivery.
         */
        void cancel() {
            cancelled = true;
            HttpURLConnection current = connection;
            if (current != null) {
                current.disconnect();
            }
        }

        @Override
        public void run() {
            ServerResponse response = null;
            Throwable exception = null;
            try {
                String body = send();
                debug.logD(action.getUrl() + " -> " + body);
                // Parsed with the shared Gson into the action's own response type. A null result,
                // for example from an empty body, becomes an IOException below, so the action
                // always gets a response or an exception.
                response = GsonConfig.getDefault().fromJson(body, getResponseType(action.getClass()));
                if (response == null) {
                    throw new IOException("Empty response from " + action.getUrl());
                }
            } catch (Throwable e) {
                debug.logE(action.getUrl() + " failed: " + e);
                response = null;
                exception = e;
            }
            // A cancelled call is never posted. If a stop lands after this point, the calls check
            // in onCallFinished drops the result instead.
            if (cancelled) {
                return;
            }
            final ServerResponse finalResponse = response;
            final Throwable finalException = exception;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCallFinished(Call.this, finalResponse, finalException);
                }
            });
        }

        private String send() throws IOException {
            String url = serverUrl + action.getUrl();
            String query = params.encoded();
            boolean get = action.getType() == ServerAction.RequestType.GET;
            if (get && !TextUtils.isEmpty(query)) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Published before connecting so cancel can disconnect it mid-request.
            connection = conn;
            try {
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                if (get) {
                    conn.setRequestMethod("GET");
                } else {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    if (params.streams().isEmpty()) {
                        conn.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(query.getBytes("UTF-8"));
                        out.close();
                    } else {
                        writeMultipart(conn);
                    }
                }
                // For a code of 400 or more the body comes from the error stream, so the server's
                // JSON meta, such as a 401 code, still reaches needsRefresh.
                code = conn.getResponseCode();
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                if (in == null) {
                    throw new IOException("HTTP " + code + " from " + action.getUrl());
                }
                return new String(readAll(in), "UTF-8");
            } finally {
                // Runs after the body is read; readAll has already consumed and closed the stream.
                conn.disconnect();
            }
        }

        private void writeMultipart(HttpURLConnection conn) throws IOException {
            // nanoTime makes the boundary differ from one request to the next.
            String boundary = "----PhoenixAPI" + System.nanoTime();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try {
                OutputStream out = conn.getOutputStream();
                // Plain fields are written first, one part each, then one part per stream with its
                // filename and content type, then the closing boundary with trailing dashes.
                for (BasicNameValuePair field : params.fields()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                            + field.getName() + "\"\r\n\r\n").getBytes("UTF-8"));
                    out.write(field.getValue().getBytes("UTF-8"));
                    out.write("\r\n".getBytes("UTF-8"));
                }
                for (Map.Entry<String, RequestParams.StreamWrapper> entry : params.streams().entrySet()) {
                    RequestParams.StreamWrapper stream = entry.getValue();
                    // A stream without a content type is sent as application/octet-stream.
                    String contentType = stream.contentType != null
                            ? stream.contentType : RequestParams.APPLICATION_OCTET_STREAM;
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                            + entry.getKey() + "\"; filename=\"" + stream.name + "\"\r\nContent-Type: "
                            + contentType + "\r\n\r\n").getBytes("UTF-8"));
                    // readAll closes the stream.
                    out.write(readAll(stream.inputStream));
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                out.close();
            } finally {
                // Every stream is closed in finally, even after a write error. Closing a stream
                // that readAll already closed has no effect, per Closeable.
                for (RequestParams.StreamWrapper stream : params.streams().values()) {
                    try {
                        stream.inputStream.close();
                    } catch (IOException ignored) {
                        // already closed or unusable
                    }
                }
            }
        }
    }

    /**
     * Reads until end of stream in 8 KB chunks and closes the stream when the read ends normally.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toByteArray();
    }
}
