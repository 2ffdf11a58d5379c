/*
 * Keeps one Socket.IO connection to the server and turns its three event channels into typed
 * events on separate EventBus instances. connectSocket builds the URL from the session and swaps
 * in the new client once the connect callback succeeds, attaching the rpc, msg and rooms
 * listeners, which destroy detaches again. executeRPCAction sends an action under a fresh numeric
 * id and keeps it in rpcActions until a reply with that id arrives; the action, now holding its
 * parsed response, is then posted on the RPC bus. Server pushes and room events are parsed into
 * message classes chosen by their type and posted on their own buses, which callers join through
 * the register methods.
 */
package tn.phoenix.api;

import android.os.Handler;

import com.google.gson.Gson;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;

import de.greenrobot.event.EventBus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tn.phoenix.api.data.MailMessage;
import tn.phoenix.api.messages.AskForPhotoMessage;
import tn.phoenix.api.messages.CountersMessage;
import tn.phoenix.api.messages.ServerMessage;
import tn.phoenix.api.messages.ServerMessageType;
import tn.phoenix.api.messages.SocketConnectedMessage;
import tn.phoenix.api.messages.ViewMessage;
import tn.phoenix.api.messages.WinkMessage;
import tn.phoenix.api.rpc.RPCAction;
import tn.phoenix.api.rpc.RPCResponse;
import tn.phoenix.api.rpc.chatrooms.BaseRoomMessage;
import tn.phoenix.api.rpc.chatrooms.ChatRoomMessage;
import tn.phoenix.api.rpc.chatrooms.CloseRoomMessage;
import tn.phoenix.api.rpc.chatrooms.RoomMessageType;
import tn.phoenix.api.rpc.chatrooms.UserJoinedRoomMessage;
import tn.phoenix.api.rpc.chatrooms.UserLeftRoomMessage;
import tn.phoenix.api.utils.Debug;

public class SocketManager {

    private static final String ROOMS = "rooms";
    private static final String MSG = "msg";
    private static final String RPC = "rpc";
    private static final int RAND_MAX = Short.MAX_VALUE;
    /**
     * Shared by all instances and created on first use by getGson.
     */
    private static Gson gson;

    private SocketIOClient socketIOClient;
    /**
     * Source of RPC ids; incrementAndGet makes the first id 1, then 2, 3 and so on.
     */
    private AtomicInteger messageId = new AtomicInteger(0);
    /**
     * Actions sent but not yet answered, keyed by their id; rpcEventCallback removes an entry once
     * it has posted the reply.
     */
    private Hashtable<Integer, RPCAction> rpcActions = new Hashtable<Integer, RPCAction>();
    private final String serverUrl;
    private final int socketPort;
    private final EventBus rpcBus;
    private final EventBus messageBus;
    private final EventBus apiBus;
    private final Debug debug;
    private final EventBus roomMessagesBus;

    public SocketManager(String serverUrl, int socketPort, Debug debug) {
        this.debug = debug;
        this.serverUrl = serverUrl;
        this.socketPort = socketPort;
        // rpcBus, messageBus and roomMessagesBus are private instances, so a subscriber of one
        // never receives events posted on another; only apiBus is the process-wide default bus.
        this.rpcBus = new EventBus();
        this.messageBus = new EventBus();
        this.apiBus = EventBus.getDefault();
        this.roomMessagesBus = new EventBus();
    }

    private Gson getGson() {
        if (gson == null) {
            gson = GsonConfig.createGson();
        }

        return gson;
    }

    /**
     * Synchronized so two callers cannot build and tear down clients at the same time; a null or
     * dead session leaves the current client as it is.
     */
    synchronized void connectSocket(ServerSession session) {

        if (session == null || !session.isAlive()) {
            return;
        }

        // An existing client is torn down first so its listeners stop delivering before a new
        // connection is made.
        if (socketIOClient != null) {
            destroy();
        }
        // Reconnect is set on the class, not on an instance, and destroy turns it off, so it is
        // switched back on before connecting.
        SocketIOClient.setReconnect(true);
        StringBuilder query = new StringBuilder();
        Random rand = new Random();
        // A random number below 32767 goes in as t; for 1234 the URL becomes serverUrl + ":" +
        // port + "/?t=1234&key=" + refresh token + "&platform=androidApp".
        query.append("/?t=").append(rand.nextInt(RAND_MAX));
        query.append("&key=").append(session.getRefreshToken());
        query.append("&platform=androidApp");
        String url = serverUrl + ":" + socketPort + query.toString();

        // The callback is delivered through a Handler created on the calling thread, so
        // connectSocket must run on a thread with a Looper, and the client is swapped on that
        // thread.
        SocketIOClient.connect(url, new ConnectCallback() {
            @Override
            public void onConnectCompleted(Exception ex, SocketIOClient client) {
                if (ex == null) {
                    debug.logD("socket connected");

                    // A client installed in the meantime is torn down, and reconnect is turned
                    // back on because destroy switched it off.
                    if (socketIOClient != null) {
                        destroy();
                        SocketIOClient.setReconnect(true);
                    }
                    socketIOClient = client;
                    // Listeners are attached before SocketConnectedMessage is posted, so
                    // subscribers reacting to it can already send RPCs and receive replies.
                    socketIOClient.addListener(RPC, rpcEventCallback);
                    socketIOClient.addListener(MSG, msgEventCallback);
                    socketIOClient.addListener(ROOMS, roomsEventCallback);
                    apiBus.post(new SocketConnectedMessage());
                } else {
                    // Failures are only logged; nothing is posted, so subscribers of the default
                    // bus hear nothing.
                    debug.logE("socket error");
                    // TODO: handle error - do not deliver it to clients
                    ex.printStackTrace();
                }
            }
        }, new Handler());
    }

    /**
     * Does nothing when not connected, so the caller never gets a reply event for that action.
     */
    public void executeRPCAction(RPCAction rpcAction) {
        if (!isConnected()) {
            return;
        }
        try {
            // The id is set before serialization, and the action is stored under it before
            // emitting, so a reply arriving right after emit is already matched in rpcActions.
            rpcAction.setId(messageId.incrementAndGet());
            String args = getGson().toJson(rpcAction);
            JSONObject argsObj = new JSONObject(args);
            JSONArray array = new JSONArray();
            // Socket.IO sends the array's elements as the event's arguments, so the action is the
            // single argument of the rpc event.
            array.put(argsObj);
            rpcActions.put(rpcAction.getId(), rpcAction);
            socketIOClient.emit(RPC, array);
            // The start time is taken after emit and read by getRequestProcessingTime when the
            // reply arrives.
            rpcAction.setRequestStartTime(System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while a client is held, even one that is reconnecting. Turns reconnect off,
     * detaches the listeners, then disconnects.
     */
    public void destroy() {
        if (socketIOClient != null) {
            SocketIOClient.setReconnect(false);
            socketIOClient.removeListener(RPC, rpcEventCallback);
            socketIOClient.removeListener(MSG, msgEventCallback);
            socketIOClient.removeListener(ROOMS, roomsEventCallback);
            socketIOClient.disconnect();
            // Clearing the field makes isConnected false and lets the connect callback install the
            // next client without another teardown.
            socketIOClient = null;
        }
    }

    public boolean isConnected() {
        // A held client that is reconnecting counts as not connected, so executeRPCAction drops
        // actions until it is back.
        return socketIOClient != null && socketIOClient.isConnected();
    }

    private EventCallback roomsEventCallback = new EventCallback() {
        @Override
        public void onEvent(String event, JSONArray argument, Acknowledge acknowledge) {
            try {
                // Expects two arguments: the room event name and its body as a JSON string.
                String type = argument.getString(0);
                String responseBody = argument.getString(1);
                // Names are upper-cased with Locale.US to match the enum constants, so "join"
                // gives JOIN and a UserJoinedRoomMessage; an unknown name makes valueOf throw and
                // the event is dropped in the catch.
                RoomMessageType messageType = RoomMessageType.valueOf(type.toUpperCase(Locale.US));
                BaseRoomMessage message = null;
                switch (messageType) {
                    case JOIN:
                        message = getGson().fromJson(responseBody, UserJoinedRoomMessage.class);
                        break;
                    case LEAVE:
                        message = getGson().fromJson(responseBody, UserLeftRoomMessage.class);
                        break;
                    case MESSAGE:
                        message = getGson().fromJson(responseBody, ChatRoomMessage.class);
                        break;
                    case REPLACE:
                        message = getGson().fromJson(responseBody, CloseRoomMessage.class);
                        break;
                }
                if (message != null) {
                    roomMessagesBus.post(message);
                }
            } catch (Exception e) {
                // TODO: handle error - do not deliver it to clients
                e.printStackTrace();
            }
        }

    };

    private EventCallback msgEventCallback = new EventCallback() {
        @Override
        public void onEvent(String event, JSONArray argument, Acknowledge acknowledge) {
            try {
                // Each array element is a separate message; the whole loop sits in one try, so a
                // malformed element stops the ones after it.
                for (int i = 0; i < argument.length(); i++) {
                    JSONObject arg = argument.getJSONObject(i);
                    String type = arg.getString("type");
                    // Types that getValueFor cannot map give null and are skipped.
                    ServerMessageType messageType = ServerMessageType.getValueFor(type);
                    if (messageType != null) {
                        ServerMessage message = null;
                        switch (messageType) {
                            case MAIL:
                                // Mail pushes without an id are not delivered.
                                if (arg.has("id")) {
                                    message = getGson().fromJson(arg.toString(),
                                            MailMessage.class);
                                }
                                break;
                            case WINK:
                                message = getGson().fromJson(arg.toString(),
                                        WinkMessage.class);
                                break;
                            case VIEW:
                                message = getGson().fromJson(arg.toString(),
                                        ViewMessage.class);
                                break;
                            // Both photo request types are parsed into AskForPhotoMessage.
                            case ASK_FOR_PHOTO_UPLOADED:
                            case ASK_FOR_PHOTO:
                                message = getGson().fromJson(arg.toString(),
                                        AskForPhotoMessage.class);
                                break;
                            case COUNTERS:
                                message = getGson().fromJson(arg.toString(),
                                        CountersMessage.class);
                                break;
                        }
                        if (message != null) {
                            messageBus.post(message);
                        }
                    }
                }
            } catch (Exception e) {
                // TODO: handle error - do not deliver it to clients
                e.printStackTrace();
            }
        }

    };

    private EventCallback rpcEventCallback = new EventCallback() {
        @Override
        public void onEvent(String event, JSONArray argument, Acknowledge acknowledge) {
            try {
                // Only the first argument is read; its id picks the pending action, and replies
                // with no id or an unknown id are ignored.
                JSONObject arg = argument.getJSONObject(0);
                if (arg.has("id")) {
                    int id = arg.getInt("id");
                    if (rpcActions.containsKey(id)) {
                        RPCAction action = rpcActions.get(id);
                        RPCResponse response = parseResponseData(arg.toString(), action);
                        debug.logD("ServerTime", getRequestProcessingTime(action) + "\n");
                        // The response is set on the action itself, which is what subscribers
                        // receive, and the entry is removed only after posting.
                        action.setResponse(response);
                        rpcBus.post(action);
                        rpcActions.remove(id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Resolves the response type from the generic argument of the action's RPCAction superclass.
    protected RPCResponse parseResponseData(String responseBody, RPCAction action) {
        RPCResponse rpcResponse = null;
        Type dataType = null;
        Class<?> clazz = action.getClass();

        // Walks up from the action's class until one directly extends RPCAction with a type
        // argument; a class declared as extending RPCAction<X> makes X the Gson target. A class
        // whose own superclass is not generic ends the search at once with an empty RPCResponse.
        while (!Object.class.equals(clazz) && clazz != null) {
            if (clazz == null || !(clazz.getGenericSuperclass() instanceof ParameterizedType)) {
                return new RPCResponse();
            }
            if (clazz.getSuperclass().equals(RPCAction.class)
                    && ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments().length > 0) {
                dataType = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
                break;
            }
            clazz = clazz.getSuperclass();
        }
        try {
            rpcResponse = getGson().fromJson(responseBody, dataType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Parse failures and null results both become an empty RPCResponse, so this method never
        // returns null.
        if (rpcResponse == null) {
            rpcResponse = new RPCResponse();
        }
        return rpcResponse;

    }

    /**
     * Builds the log text; a start of 1000 and a current time of 1153 give "[ method ] : 153ms".
     */
    private String getRequestProcessingTime(RPCAction action) {
        StringBuilder builder = new StringBuilder();
        builder.append("[ " + action.getMethod() + " ] : ");
        builder.append(String.valueOf(System.currentTimeMillis() - action.getRequestStartTime()));
        builder.append("ms");
        return builder.toString();
    }

    /**
     * All three buses look up subscriber handlers by this name, for RPC, server and room events
     * alike.
     */
    private static final String METHOD_NAME = "onRPCAction";

    /**
     * Subscribes only to the listed action classes; the subscriber receives the action objects
     * posted by rpcEventCallback.
     */
    public void registerRPCAction(Object subscriber, Class<? extends RPCAction> eventType, Class<? extends RPCAction>... moreEvent) {
        if (rpcBus != null) {
            rpcBus.register(subscriber, METHOD_NAME, eventType, moreEvent);
        }
    }

    /**
     * Subscribes to every action type the subscriber has a handler for.
     */
    public void registerRPCActions(Object subscriber) {
        if (rpcBus != null) {
            rpcBus.register(subscriber, METHOD_NAME);
        }
    }

    /**
     * A null array unregisters the subscriber from all RPC action types.
     */
    public void unregisterRPCActions(Object subscriber, Class<? extends RPCAction>[] serverActionTypes) {
        if (rpcBus != null) {
            if (serverActionTypes != null) {
                rpcBus.unregister(subscriber, serverActionTypes);
            } else {
                rpcBus.unregister(subscriber);
            }
        }
    }

    public void registerServerMessage(Object subscriber, Class<? extends ServerMessage> eventType, Class<? extends ServerMessage>... moreEvent) {
        if (messageBus != null) {
            messageBus.register(subscriber, METHOD_NAME, eventType, moreEvent);
        }
    }

    public void registerServerMessages(Object subscriber) {
        if (messageBus != null) {
            messageBus.register(subscriber, METHOD_NAME);
        }
    }

    /**
     * The register call takes one type plus varargs, so the array is split: [A, B, C] becomes A
     * and [B, C]. An empty array registers nothing, and null registers every type the subscriber
     * handles.
     */
    public void registerServerMessages(Object subscriber, Class<? extends ServerMessage>[] serverActionTypes) {
        if (messageBus != null) {
            if (serverActionTypes != null) {
                if (serverActionTypes.length > 0) {
                    messageBus.register(subscriber, METHOD_NAME, serverActionTypes[0],
                            Arrays.copyOfRange(serverActionTypes, 1, serverActionTypes.length));
                }
            } else {
                messageBus.register(subscriber, METHOD_NAME);
            }
        }
    }

    /**
     * A null array removes the subscriber from all server message types.
     */
    public void unregisterServerMessages(Object subscriber, Class<? extends ServerMessage>[] serverActionTypes) {
        if (messageBus != null) {
            if (serverActionTypes != null) {
                messageBus.unregister(subscriber, serverActionTypes);
            } else {
                messageBus.unregister(subscriber);
            }
        }
    }

    /**
     * Room events arrive here from roomsEventCallback.
     */
    public void registerRoomMessage(Object subscriber, Class<? extends BaseRoomMessage> eventType, Class<? extends BaseRoomMessage>... moreEvent) {
        if (roomMessagesBus != null) {
            roomMessagesBus.register(subscriber, METHOD_NAME, eventType, moreEvent);
        }
    }

    /**
     * Removes the subscriber from every room event type at once.
     */
    public void unregisterRoomMessages(Object subscriber) {
        if (roomMessagesBus != null) {
            roomMessagesBus.unregister(subscriber);
        }
    }
}
