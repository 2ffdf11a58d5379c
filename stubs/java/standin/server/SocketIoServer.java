/*
 * STAND-IN (stubs/): the socket.io 0.9 side of the replacement for the app's backend server, which
 * cannot be had here. Worked out from SocketManager and the RPC classes; not the real service.
 * One port answers both steps of a socket.io 0.9 connection:
 *   GET /socket.io/1/?key=<refresh token>&...  ->  "<sid>:60:60:websocket"
 *   GET /socket.io/1/websocket/<sid> (websocket upgrade), then packets "1::" (connect),
 *   "2::" (heartbeat), "5:::{"name":..,"args":[..]}" (event) and "0::" (disconnect).
 * Channels: "rpc" (calls from the app, answered with [{"id":n,"result":{..}}]), "msg" (mail, wink,
 * view, askForPhoto, counters pushed to a member) and "rooms" ([type, body as a JSON string]).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.server.RestApi.Fail;
import standin.server.Store.Mail;
import standin.server.Store.Member;
import standin.server.Store.Room;

/**
 * Runs a socket.io 0.9 endpoint over raw sockets, starting one daemon thread per accepted
 * connection. A handshake request looks up the member by refresh token under the Store lock and
 * files a Session in the shared sessions map under a new sid. Only that sid can then be upgraded,
 * and only once: the upgrade completes the websocket handshake, counts the socket in
 * store.openSockets and reads frames until a close or disconnect. RPC events run under the Store
 * lock and are answered by an "rpc" event on the same socket, while push and the room broadcasts
 * write events to every open session of a member. When a member's last socket closes, they are
 * removed from every room, with a "leave" broadcast.
 */
final class SocketIoServer {

    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    /** One handshaken socket.io session; open once its websocket is up. */
    static final class Session {
        final String sid;
        final String userId;
        final String restBase;
        final long created = System.currentTimeMillis();
        Socket socket;
        OutputStream out;

        Session(String sid, String userId, String restBase) {
            this.sid = sid;
            this.userId = userId;
            this.restBase = restBase;
        }

        synchronized void sendText(String text) {
            if (out == null) {
                return;
            }
            try {
                byte[] payload = text.getBytes(StandardCharsets.UTF_8);
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(0x81);
                if (payload.length < 126) {
                    frame.write(payload.length);
                } else if (payload.length < 65536) {
                    frame.write(126);
                    frame.write(payload.length >> 8);
                    frame.write(payload.length & 0xff);
                } else {
                    frame.write(127);
                    for (int i = 7; i >= 0; i--) {
                        frame.write((int) ((long) payload.length >> (8 * i)) & 0xff);
                    }
                }
                frame.write(payload);
                out.write(frame.toByteArray());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        synchronized void sendControl(int opcode, byte[] payload) throws IOException {
            out.write(0x80 | opcode);
            out.write(payload.length);
            out.write(payload);
            out.flush();
        }

        void close() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private final Store store;
    private final RestApi rest;
    private final int restPort;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private ServerSocket serverSocket;
    private ScheduledExecutorService heartbeat;

    SocketIoServer(Store store, RestApi rest, int restPort) {
        this.store = store;
        this.rest = rest;
        this.restPort = restPort;
    }

    void start(int port) throws IOException {
        serverSocket = new ServerSocket(port);
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket s = serverSocket.accept();
                    Thread t = new Thread(() -> serve(s), "standin-socketio-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "standin-socketio-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-socketio-heartbeat");
            t.setDaemon(true);
            return t;
        });
        // Heartbeats go out every 25 seconds, but a client that stops sending its own heartbeats
        // never loses its session here, whereas a socket.io 0.9 server drops a silent client once
        // its close timeout passes.
        heartbeat.scheduleAtFixedRate(() -> {
            for (Session s : sessions.values()) {
                if (s.out != null) {
                    s.sendText("2::");
                } else if (System.currentTimeMillis() - s.created > 60_000) {
                    sessions.remove(s.sid); // handshaken but never opened
                }
            }
        }, 25, 25, TimeUnit.SECONDS);
    }

    void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
            // nothing to do
        }
        if (heartbeat != null) {
            heartbeat.shutdownNow();
        }
        closeAll();
    }

    void closeAll() {
        for (Session s : new ArrayList<>(sessions.values())) {
            s.close();
        }
        sessions.clear();
    }

    /** Closes every socket of a member (on logout). */
    void disconnectUser(String userId) {
        for (Session s : new ArrayList<>(sessions.values())) {
            if (s.userId.equals(userId)) {
                s.sendText("0::");
                s.close();
            }
        }
    }

    /** Sends an event to every open socket of a member. */
    void push(String userId, String event, JsonArray args) {
        JsonObject packet = new JsonObject();
        packet.addProperty("name", event);
        packet.add("args", args);
        String text = "5:::" + RestApi.GSON.toJson(packet);
        for (Session s : sessions.values()) {
            if (s.userId.equals(userId) && s.out != null) {
                s.sendText(text);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP handshake and websocket

    private void serve(Socket socket) {
        Session session = null;
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String head = readHead(in);
            String[] lines = head.split("\r\n");
            String[] requestLine = lines[0].split(" ");
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                if (c > 0) {
                    headers.put(lines[i].substring(0, c).trim().toLowerCase(), lines[i].substring(c + 1).trim());
                }
            }
            String target = requestLine.length > 1 ? requestLine[1] : "/";
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
            if (path.startsWith("/socket.io/1/websocket/") && "websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                String sid = path.substring("/socket.io/1/websocket/".length()).replace("/", "");
                session = sessions.get(sid);
                if (session == null || session.out != null) {
                    respond(out, "404 Not Found", "unknown session");
                    return;
                }
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((headers.get("sec-websocket-key") + WS_GUID).getBytes(StandardCharsets.ISO_8859_1)));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                session.socket = socket;
                session.out = out;
                opened(session);
                session.sendText("1::");
                readFrames(session, in);
            } else if (path.startsWith("/socket.io/1")) {
                RestApi.Req q = new RestApi.Req();
                RestApi.parseForm(query, q);
                String userId;
                synchronized (store) {
                    Member m = store.byRefreshToken(q.p("key"));
                    userId = m == null ? null : m.id;
                }
                if (userId == null) {
                    respond(out, "401 Unauthorized", "handshake unauthorized");
                    return;
                }
                String host = headers.containsKey("host") ? headers.get("host") : "localhost";
                String restBase = "http://" + host.replaceAll(":\\d+$", "") + ":" + restPort;
                String sid = Store.newToken();
                sessions.put(sid, new Session(sid, userId, restBase));
                // The handshake reply lists only the websocket transport, while a socket.io 0.9
                // server also lists its polling transports there, so a client that cannot open a
                // websocket has no fallback.
                respond(out, "200 OK", sid + ":60:60:websocket");
            } else {
                respond(out, "404 Not Found", "not found");
            }
        } catch (Exception e) {
            if (!(e instanceof SocketException || e instanceof EOFException)) {
                e.printStackTrace();
            }
        } finally {
            if (session != null && session.socket == socket) {
                closed(session);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static void respond(OutputStream out, String status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain\r\nContent-Length: " + b.length
                + "\r\nAccess-Control-Allow-Origin: *\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(b);
        out.flush();
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (true) {
            head.write(readByte(in));
            byte[] b = head.toByteArray();
            int n = b.length;
            if (n >= 4 && b[n - 4] == '\r' && b[n - 3] == '\n' && b[n - 2] == '\r' && b[n - 1] == '\n') {
                return new String(b, StandardCharsets.ISO_8859_1);
            }
            if (n > 16384) {
                throw new IOException("request head too long");
            }
        }
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    private void readFrames(Session session, InputStream in) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (true) {
            int b0 = readByte(in);
            int b1 = readByte(in);
            int opcode = b0 & 0x0f;
            long len = b1 & 0x7f;
            if (len == 126) {
                len = (readByte(in) << 8) | readByte(in);
            } else if (len == 127) {
                len = 0;
                for (int i = 0; i < 8; i++) {
                    len = (len << 8) | readByte(in);
                }
            }
            byte[] mask = new byte[4];
            boolean masked = (b1 & 0x80) != 0;
            if (masked) {
                for (int i = 0; i < 4; i++) {
                    mask[i] = (byte) readByte(in);
                }
            }
            byte[] payload = new byte[(int) len];
            for (int i = 0; i < len; i++) {
                payload[i] = (byte) (readByte(in) ^ (masked ? mask[i % 4] : 0));
            }
            if (opcode == 8) {
                session.sendControl(8, new byte[0]);
                return;
            } else if (opcode == 9) {
                session.sendControl(10, payload);
            } else if (opcode == 1 || opcode == 0 || opcode == 2) {
                message.write(payload);
                if ((b0 & 0x80) != 0) {
                    String text = new String(message.toByteArray(), StandardCharsets.UTF_8);
                    message.reset();
                    if (!packet(session, text)) {
                        return;
                    }
                }
            }
        }
    }

    /** Handles one socket.io packet; false ends the connection. */
    private boolean packet(Session session, String text) {
        String[] parts = text.split(":", 4);
        String type = parts[0];
        if (type.equals("0")) {
            return false;
        }
        // Only disconnect (0) and event (5) packets are acted on; socket.io 0.9 also carries
        // messages (3), JSON messages (4) and acks (6), which are dropped here, and an event that
        // asks for an ack gets none, since replies go out as a separate "rpc" event.
        if (!type.equals("5") || parts.length < 4) {
            return true; // heartbeats and anything else need no answer
        }
        JsonObject event = JsonParser.parseString(parts[3]).getAsJsonObject();
        String name = event.get("name").getAsString();
        JsonArray args = event.has("args") ? event.getAsJsonArray("args") : new JsonArray();
        if (name.equals("rpc")) {
            for (JsonElement call : args) {
                if (call.isJsonObject()) {
                    JsonObject reply = new JsonObject();
                    reply.add("id", call.getAsJsonObject().get("id"));
                    synchronized (store) {
                        reply.add("result", rpc(session, call.getAsJsonObject()));
                    }
                    JsonArray replyArgs = new JsonArray();
                    replyArgs.add(reply);
                    JsonObject packet = new JsonObject();
                    packet.addProperty("name", "rpc");
                    packet.add("args", replyArgs);
                    session.sendText("5:::" + RestApi.GSON.toJson(packet));
                }
            }
        }
        return true;
    }

    private void opened(Session session) {
        synchronized (store) {
            store.openSockets.merge(session.userId, 1, Integer::sum);
            Member m = store.members.get(session.userId);
            if (m != null) {
                m.lastSeen = System.currentTimeMillis();
            }
        }
    }

    private void closed(Session session) {
        sessions.remove(session.sid);
        synchronized (store) {
            int left = store.openSockets.merge(session.userId, -1, Integer::sum);
            Member m = store.members.get(session.userId);
            if (m != null) {
                m.lastSeen = System.currentTimeMillis();
            }
            if (left <= 0) {
                store.openSockets.remove(session.userId);
                for (Room room : store.rooms.values()) {
                    if (room.members.remove(session.userId)) {
                        broadcast(room, "leave", RestApi.obj("rid", room.rid, "uid", session.userId));
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- RPC

    private static JsonObject success(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "success");
        if (data != null) {
            r.add("data", data);
        }
        return r;
    }

    private static JsonObject error(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "error");
        r.add("data", data);
        return r;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private JsonObject rpc(Session session, JsonObject call) {
        Member me = store.members.get(session.userId);
        String method = str(call, "method");
        JsonObject params = call.has("params") && call.get("params").isJsonObject() ? call.getAsJsonObject("params") : new JsonObject();
        if (me == null || method == null) {
            return error(RestApi.obj("reason", "unauthorized", "body", "Unknown session"));
        }
        me.lastSeen = System.currentTimeMillis();
        try {
            switch (method) {
                case "mail": {
                    Member to = member(str(params, "toId"));
                    if (!rest.canWrite(me)) {
                        JsonObject refused = error(RestApi.obj("reason", "uptowrite", "body", "Upgrade to send more messages"));
                        refused.add("behaviour_banner", RestApi.obj("userprofile_uptowrite",
                                store.zones(session.restBase, me).get("userprofile_uptowrite")));
                        return refused;
                    }
                    Mail mail = rest.sendMail(me, to, str(params, "subject"), str(params, "message"), session.restBase);
                    return success(RestApi.obj("id", mail.id));
                }
                case "wink":
                    rest.wink(me, member(str(params, "toId")), session.restBase);
                    return success(null);
                case "markMailAsRead":
                    rest.chatRead(me, str(params, "fromId") != null ? str(params, "fromId") : str(params, "userId"), session.restBase);
                    return success(null);
                case "deleteConversation": {
                    List<String> ids = new ArrayList<>();
                    JsonArray out = new JsonArray();
                    if (params.has("userIds")) {
                        for (JsonElement id : params.getAsJsonArray("userIds")) {
                            ids.add(id.getAsString());
                            out.add(id.getAsString());
                        }
                    }
                    rest.deleteConversations(me, ids);
                    rest.pushCounters(me);
                    return success(out);
                }
                case "roomList": {
                    JsonArray rooms = new JsonArray();
                    for (Room room : store.rooms.values()) {
                        rooms.add(RestApi.obj("rid", room.rid, "title", room.title, "count", room.members.size()));
                    }
                    return success(rooms);
                }
                case "roomJoin": {
                    Room room = room(str(params, "rid"));
                    if (room.members.add(me.id)) {
                        broadcast(room, "join", RestApi.obj("rid", room.rid, "uid", me.id));
                    }
                    JsonArray ids = new JsonArray();
                    for (String id : room.members) {
                        ids.add(id);
                    }
                    return success(ids);
                }
                case "roomLeave": {
                    Room room = room(str(params, "rid"));
                    if (room.members.remove(me.id)) {
                        broadcast(room, "leave", RestApi.obj("rid", room.rid, "uid", me.id));
                        broadcastTo(me.id, "leave", RestApi.obj("rid", room.rid, "uid", me.id));
                    }
                    return success(null);
                }
                case "roomQuit":
                    for (Room room : store.rooms.values()) {
                        if (room.members.remove(me.id)) {
                            broadcast(room, "leave", RestApi.obj("rid", room.rid, "uid", me.id));
                        }
                    }
                    return success(null);
                case "roomHistory": {
                    Room room = room(str(params, "rid"));
                    JsonArray history = new JsonArray();
                    for (JsonObject m : room.history) {
                        history.add(m);
                    }
                    return success(history);
                }
                case "roomMessage": {
                    Room room = room(str(params, "rid"));
                    JsonObject message = params.has("message") && params.get("message").isJsonObject()
                            ? params.getAsJsonObject("message") : new JsonObject();
                    String body = str(message, "body");
                    if (body != null && !body.trim().isEmpty()) {
                        if (room.members.add(me.id)) {
                            broadcast(room, "join", RestApi.obj("rid", room.rid, "uid", me.id));
                        }
                        JsonObject msg = RestApi.obj("rid", room.rid, "uid", me.id, "data",
                                RestApi.obj("body", body, "time", System.currentTimeMillis() / 1000));
                        room.history.add(msg);
                        while (room.history.size() > 100) {
                            room.history.remove(0);
                        }
                        broadcast(room, "message", msg);
                    }
                    return success(null);
                }
                case "roomVCards": {
                    JsonObject cards = new JsonObject();
                    JsonElement uids = params.has("uids") ? params.get("uids") : params.get("ids");
                    if (uids != null && uids.isJsonArray()) {
                        for (JsonElement id : uids.getAsJsonArray()) {
                            Member m = store.members.get(id.getAsString());
                            if (m != null) {
                                cards.add(m.id, store.userJson(session.restBase, me, m));
                            }
                        }
                    }
                    return success(cards);
                }
                default:
                    return error(RestApi.obj("reason", "unknown-method", "body", "Unknown method " + method));
            }
        } catch (Fail f) {
            return error(RestApi.obj("reason", f.field, "body", f.getMessage()));
        }
    }

    private Member member(String id) {
        Member m = id == null ? null : store.members.get(id);
        if (m == null) {
            throw new Fail(404, "userId", "wrong userId");
        }
        return m;
    }

    private Room room(String rid) {
        Room room = rid == null ? null : store.rooms.get(rid);
        if (room == null) {
            throw new Fail(404, "rid", "Room not found");
        }
        return room;
    }

    /** Sends a "rooms" event to every member of the room; the body goes as a JSON string. */
    private void broadcast(Room room, String type, JsonObject body) {
        for (String uid : room.members) {
            broadcastTo(uid, type, body);
        }
    }

    private void broadcastTo(String uid, String type, JsonObject body) {
        JsonArray args = new JsonArray();
        args.add(type);
        args.add(RestApi.GSON.toJson(body));
        push(uid, "rooms", args);
    }
}
