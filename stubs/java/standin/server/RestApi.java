/*
 * STAND-IN (stubs/): the REST side of the replacement for the app's backend server, which cannot be
 * had here. Worked out from the app's action classes (URL, params) and data classes (JSON names);
 * not the real service. Every answer is one JSON envelope {status, meta{code, description?,
 * redirect?}, data}. Identity comes from "Authorization: Bearer <access token>"; GET and POST are
 * treated alike and query, form and multipart params are merged.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import standin.server.Store.Act;
import standin.server.Store.FeedEvent;
import standin.server.Store.Mail;
import standin.server.Store.Member;
import standin.server.Store.PhotoRec;
import standin.server.Store.Reaction;

final class RestApi {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final int MIN_PASSWORD = 6;

    /** Thrown by a handler to answer with an error envelope. */
    static final class Fail extends RuntimeException {
        final int code;
        final String field;
        final String redirect;
        final JsonObject extra;

        Fail(int code, String field, String message) {
            this(code, field, message, null, null);
        }

        Fail(int code, String field, String message, String redirect, JsonObject extra) {
            super(message);
            this.code = code;
            this.field = field;
            this.redirect = redirect;
            this.extra = extra;
        }
    }

    /** One parsed request. */
    static final class Req {
        String path;
        String base;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        Member me;

        String p(String... names) {
            for (String name : names) {
                List<String> v = params.get(name);
                if (v != null && !v.isEmpty() && v.get(0) != null) {
                    return v.get(0);
                }
            }
            return null;
        }

        int i(String name, int def) {
            String v = p(name);
            try {
                return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        JsonObject json(String name) {
            String v = p(name);
            if (v == null || v.trim().isEmpty()) {
                return null;
            }
            try {
                JsonElement e = JsonParser.parseString(v);
                return e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException ex) {
                return null;
            }
        }
    }

    private final Store store;
    private final StandInServer server;
    private HttpServer http;
    private ExecutorService pool;

    RestApi(Store store, StandInServer server) {
        this.store = store;
        this.server = server;
    }

    void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 50);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            String path = r.path.toLowerCase();
            if (path.startsWith("/photos/")) {
                servePhoto(ex, r.path);
                return;
            }
            if (path.equals("/banners/upgrade.png")) {
                send(ex, 200, "image/png", BANNER_PNG);
                return;
            }
            if (path.startsWith("/pay/membership") || path.startsWith("/pay/features")) {
                send(ex, 200, "text/html; charset=utf-8", paymentPage(r).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/site/terms") || path.equals("/site/privacy") || path.equals("/site/sms_terms")) {
                // The legal pages are one placeholder text, headed by the page name cut from the
                // path. For example, "/site/terms".substring(6) gives "terms".
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + path.substring(6) + "</h1><p>Stand-in"
                        + " server: placeholder text for local runs.</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonElement data;
            int httpCode = 200;
            JsonObject envelope;
            try {
                synchronized (store) {
                    if (store.maintenance) {
                        throw new Fail(503, "general", "The server is down for maintenance");
                    }
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    if (auth != null && auth.startsWith("Bearer ")) {
                        r.me = store.byAccessToken(auth.substring(7).trim());
                    }
                    if (r.me != null) {
                        r.me.lastSeen = System.currentTimeMillis();
                    }
                    data = route(path, r);
                }
                envelope = new JsonObject();
                envelope.addProperty("status", "success");
                JsonObject meta = new JsonObject();
                meta.addProperty("code", 200);
                envelope.add("meta", meta);
                envelope.add("data", data == null ? new JsonObject() : data);
            } catch (Fail f) {
                httpCode = f.code == 401 || f.code == 503 ? f.code : 200;
                envelope = errorEnvelope(f);
            }
            send(ex, httpCode, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject envelope = errorEnvelope(new Fail(500, "general", "Internal error: " + e));
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static JsonObject errorEnvelope(Fail f) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", "error");
        JsonObject meta = new JsonObject();
        meta.addProperty("code", f.code);
        if (f.redirect != null) {
            meta.addProperty("redirect", f.redirect);
        }
        JsonObject description = f.extra != null ? f.extra : new JsonObject();
        if (f.field != null) {
            description.add(f.field, Store.strings(f.getMessage()));
        }
        meta.add("description", description);
        envelope.add("meta", meta);
        return envelope;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "localhost:" + ex.getLocalAddress().getPort();
        }
        r.base = "http://" + host;
        r.path = ex.getRequestURI().getRawPath();
        if (r.path.length() > 1 && r.path.endsWith("/")) {
            r.path = r.path.substring(0, r.path.length() - 1);
        }
        parseForm(ex.getRequestURI().getRawQuery(), r);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type, r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r);
        }
        return r;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String s, Req r) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            r.params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseMultipart(byte[] body, String type, Req r) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2);
            byte[] content = java.util.Arrays.copyOfRange(body, contentStart, contentEnd);
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            if (name != null) {
                if (filename != null || headers.toLowerCase().contains("application/octet-stream")) {
                    r.files.put(name, content);
                } else {
                    r.params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void servePhoto(HttpExchange ex, String path) throws IOException {
        String id = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\..*$", "");
        PhotoRec p;
        synchronized (store) {
            p = store.photos.get(id);
        }
        if (p == null) {
            send(ex, 404, "text/plain", "no such photo".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, p.contentType, p.bytes);
        }
    }

    /**
     * The page has no form and no checkout. It only shows the zone, cut down to letters, digits
     * and underscores, so opening it never changes a member's membership.
     */
    private String paymentPage(Req r) {
        String zone = r.p("zone");
        return "<html><head><title>Upgrade</title></head><body><h1>Full Membership</h1>"
                + "<p>Zone: " + (zone == null ? "-" : zone.replaceAll("[^A-Za-z0-9_]", "")) + "</p>"
                + "<p>This stand-in billing service takes no payments: no purchase can be completed here.</p>"
                + "<a href=\"#done\">Close</a></body></html>";
    }

    // ---------------------------------------------------------------- routing

    private Member me(Req r) {
        if (r.me == null) {
            throw new Fail(401, "general", "Unauthorized: missing or expired access token");
        }
        return r.me;
    }

    private Member other(String id) {
        Member m = id == null ? null : store.members.get(id);
        if (m == null) {
            throw new Fail(404, "userId", "wrong userId");
        }
        return m;
    }

    private JsonElement route(String path, Req r) {
        switch (path) {
            case "/site/register": return register(r);
            case "/site/login": return login(r);
            case "/site/refreshtoken": return refreshToken(r);
            case "/site/logout": return logout(r);
            case "/site/version": return obj("minAppVersion", store.minAppVersion);
            case "/site/errorhandler": return record("error", r);
            case "/site/validate": return validate(r);
            case "/site/contactus": return contactUs(r);
            case "/account/remindpassword": return remindPassword(r);
            case "/track/installandroid": return record("install", r);
            case "/track/pushdelivery": return record("pushDelivery", r);
            case "/track/pushclick": return record("pushClick", r);
            // the Obderen SDK's install report (loyal.user.url of com/obderen/config/ObderenConfig.properties)
            case "/obderen/install": return record("obderenInstall", r);
            case "/geo/suggestlocation": return suggestLocation(r);
            case "/geo/locationexample": return locationExample(r);
            case "/funnel": return funnel(r);
            default: break;
        }
        Member me = me(r);
        if (path.startsWith("/blocked/block/id/")) {
            return block(me, path.substring("/blocked/block/id/".length()), true);
        }
        if (path.startsWith("/blocked/unblock/id/")) {
            return block(me, path.substring("/blocked/unblock/id/".length()), false);
        }
        switch (path) {
            case "/graph": return graph(me, r);
            case "/search": return search(me, r);
            case "/account/updateprofile": return updateProfile(me, r);
            case "/account/updatelocation": return updateLocation(me, r);
            case "/account/changepassword": return changePassword(me, r);
            case "/account/requestemailupdate": return updateEmail(me, r, true);
            case "/account/updaterealemail": return updateEmail(me, r, false);
            case "/account/requestmsisdnupdate": return updateMsisdn(me, r);
            case "/account/notifications": return notifications(me, r);
            case "/photo/upload": return uploadPhoto(me, r);
            case "/photo/delete": return deletePhoto(me, r);
            case "/photo/changeprimary": return changePrimary(me, r);
            case "/photo/fbphotosupload": return fbPhotosUpload(me, r);
            case "/photo/fbphotosuploadstatus": return fbPhotosUploadStatus(me);
            case "/activity/addfavourite": return favourite(me, r.p("id", "userId"), true, r.base);
            case "/activity/removefavourite": return favourite(me, r.p("id", "userId"), false, r.base);
            case "/activity/favourite": return favouriteList(me, r);
            case "/activity/wink": return incoming(me, r, "wink");
            case "/activity/view": return incoming(me, r, "view");
            case "/activity/askfor": return askFor(me, r);
            case "/activity/addlikeevent": return react(me, r, true, true);
            case "/activity/unlikeevent": return react(me, r, true, false);
            case "/activity/addpinevent": return react(me, r, false, true);
            case "/activity/unpinevent": return react(me, r, false, false);
            case "/activity/sharepinboard": return sharePinBoard(me, r);
            case "/user/comment": return comment(me, r);
            case "/liveactivity/delete": return deleteEvent(me, r);
            case "/messenger": return messenger(me, r);
            case "/blocked": return blockedList(me, r);
            case "/userlikes/adduserlike": return like(me, r);
            case "/userlikes/skipuser": return skip(me, r);
            case "/userlikes/getuserlikegallery": return likeGallery(me, r);
            case "/userlikes/getmatches": return matches(me, r);
            case "/userlikes/getwholikedme": return whoLikedMe(me, r);
            case "/track/profileview": return trackView(me, r);
            case "/track/chatactivity": return chatRead(me, r.p("userId", "id"), r.base);
            case "/push/register": return pushRegister(me, r);
            case "/flirtcast/send": return flirtcast(me, r);
            case "/contacts/send": return record("contacts", r);
            case "/banner/remarketing": return remarketing(me, r);
            case "/sms/updatephone": return updatePhone(me, r);
            case "/sms/startchat":
            case "/sms/oneclick": return smsChat(me, r);
            case "/safemode/set": return safeMode(me, r);
            case "/billinghistory": return billingHistory(me);
            case "/billinghistory/stopsubscription": return stopSubscription(me, r);
            case "/cancel": return cancelInfo(me);
            case "/reportprofile/show": return reportShow(me, r);
            case "/reportprofile/send": return reportSend(me, r);
            // In-app purchases are always refused. Fail(402) is caught in handle, which keeps only
            // 401 and 503 as the HTTP status, so the app gets HTTP 200 with an error envelope
            // whose meta.code is 402, and nothing is recorded.
            case "/pay/mobile": throw new Fail(402, "general", "In-app purchases are not accepted by this billing stand-in");
            default: throw new Fail(404, "general", "Unknown action " + path);
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], v.toString());
            }
        }
        return o;
    }

    /**
     * Nothing is forwarded or counted. The call is kept as one JSON record in store.records,
     * holding the kind, the caller's id (null when anonymous) and every param as a list of values,
     * and the answer carries empty data.
     */
    private JsonObject record(String kind, Req r) {
        JsonObject rec = new JsonObject();
        rec.addProperty("kind", kind);
        rec.addProperty("userId", r.me == null ? null : r.me.id);
        rec.add("params", GSON.toJsonTree(r.params));
        store.records.add(rec);
        return new JsonObject();
    }

    private JsonObject paging(int offset, int limit, boolean more) {
        // The form options always give ages 18 to 99, whatever the request asked for. limit is
        // sent as a string, and more as "1" or "0".
        JsonObject age = obj("min", 18, "max", 99);
        return obj("offset", offset, "limit", String.valueOf(limit), "more", more ? "1" : "0",
                "formOptions", obj("age", age));
    }

    private static <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.min(Math.max(0, offset), all.size());
        int to = limit <= 0 ? all.size() : Math.min(all.size(), from + limit);
        return new ArrayList<>(all.subList(from, to));
    }

    // ---------------------------------------------------------------- accounts

    private static String gender(String v) {
        if (v == null) {
            return null;
        }
        String g = v.trim().toLowerCase();
        return g.equals("1") || g.equals("male") ? "male" : g.equals("2") || g.equals("female") ? "female" : null;
    }

    static LocalDate date(String v) {
        if (v == null || v.trim().isEmpty()) {
            return null;
        }
        String s = v.trim();
        try {
            if (s.matches("-?\\d+")) {
                long n = Long.parseLong(s);
                if (Math.abs(n) < 100_000_000_000L) {
                    n *= 1000; // seconds
                }
                return Instant.ofEpochMilli(n).atZone(ZoneId.systemDefault()).toLocalDate();
            }
            if (s.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
                return LocalDate.parse(s.substring(0, 10));
            }
            // Gson's default form of a Date, e.g. "Jan 1, 1990, 12:00:00 AM"
            Date d = new java.text.SimpleDateFormat("MMM d, yyyy", java.util.Locale.US).parse(s);
            return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        } catch (RuntimeException | java.text.ParseException e) {
            return null;
        }
    }

    private JsonElement register(Req r) {
        String fb = r.p("fbToken", "facebookToken", "fb_token");
        String gplus = r.p("gplusToken", "googleToken", "gpToken", "gplus_token");
        if (fb != null || gplus != null) {
            return socialRegister(r, fb != null ? "fb:" + fb : "gplus:" + gplus, gplus != null);
        }
        String account = r.p("login", "email", "RegistrationForm[email]", "RegistrationForm[login]");
        String optional = r.p("optional", "optionalField");
        String password = r.p("password", "RegistrationForm[password]");
        String email = null;
        String phone = r.p("msisdn", "phone");
        if (account == null || account.trim().isEmpty()) {
            throw new Fail(400, "email", "Please enter a valid email address");
        }
        account = account.trim();
        if (account.contains("@")) {
            email = account;
        } else if (account.matches("\\+?[0-9 ()-]{5,}")) {
            phone = account.replaceAll("[ ()-]", "");
            if (optional != null && optional.contains("@")) {
                email = optional.trim();
            }
        } else {
            throw new Fail(400, "email", "Please enter a valid email address");
        }
        if (email != null && !EMAIL.matcher(email).matches()) {
            throw new Fail(400, "email", "Please enter a valid email address");
        }
        if ((email != null && store.findAccount(email) != null) || (phone != null && store.findAccount(phone) != null)) {
            throw new Fail(400, "email", "This email is already registered.");
        }
        if (password == null || password.length() < MIN_PASSWORD) {
            throw new Fail(400, "password", "Password must be at least " + MIN_PASSWORD + " characters long");
        }
        LocalDate birthday = date(r.p("birthday", "birthDate", "birthdate"));
        if (birthday != null && java.time.Period.between(birthday, LocalDate.now()).getYears() < 18) {
            throw new Fail(400, "birthday", "You must be at least 18 years old");
        }
        Member m = newMember(r, birthday);
        m.email = email;
        m.phone = phone;
        m.password = password;
        String screenName = r.p("screenName", "screenname", "name");
        String base = screenName != null && !screenName.trim().isEmpty() ? screenName.trim()
                : (email != null ? email.substring(0, email.indexOf('@')) : "member");
        m.login = uniqueLogin(base.replaceAll("[^A-Za-z0-9_]", ""));
        return store.issueTokens(m);
    }

    private Member newMember(Req r, LocalDate birthday) {
        Member m = new Member();
        m.id = store.newId();
        m.created = System.currentTimeMillis();
        m.lastSeen = m.created;
        m.birthday = birthday;
        String g = gender(r.p("gender", "sex"));
        m.gender = g == null ? "male" : g;
        String orientation = r.p("orientation");
        m.orientation = "homo".equals(orientation) ? "homo" : "hetero";
        m.lookingGender = m.orientation.equals("homo") ? m.gender : (m.gender.equals("male") ? "female" : "male");
        Store.place(m, r.p("location", "city"), r.p("country"));
        store.members.put(m.id, m);
        Store.FeedEvent e = store.addEvent(m, "2", null);
        e.time = m.created;
        return m;
    }

    private String uniqueLogin(String base) {
        String login = base.isEmpty() ? "member" : base;
        String candidate = login;
        int n = 1;
        while (store.loginTaken(candidate, null)) {
            candidate = login + (++n);
        }
        return candidate;
    }

    private JsonElement socialRegister(Req r, String socialId, boolean gplus) {
        for (Member m : store.members.values()) {
            if (socialId.equals(m.socialId)) {
                return store.issueTokens(m);
            }
        }
        String g = gender(r.p("gender", "sex"));
        LocalDate birthday = date(r.p("birthday", "birthDate"));
        if (gplus && g == null) {
            throw new Fail(400, "gender", "Empty gender data");
        }
        if (gplus && birthday == null) {
            throw new Fail(400, "birthday", "Empty birthday data");
        }
        Member m = newMember(r, birthday);
        m.socialId = socialId;
        m.login = uniqueLogin(gplus ? "gplususer" : "fbuser");
        return store.issueTokens(m);
    }

    private JsonElement login(Req r) {
        String account = r.p("login", "email", "LoginForm[email]", "LoginForm[login]", "msisdn", "phone");
        String password = r.p("password", "LoginForm[password]");
        Member m = store.findAccount(account);
        if (m == null || m.password == null || !m.password.equals(password)) {
            throw new Fail(400, "general", "Incorrect login or password");
        }
        m.lastSeen = System.currentTimeMillis();
        return store.issueTokens(m);
    }

    private JsonElement refreshToken(Req r) {
        String token = r.p("refresh_token", "refreshToken", "token");
        Member m = store.byRefreshToken(token);
        if (m == null) {
            throw new Fail(401, "general", "Invalid refresh token");
        }
        store.refreshTokens.remove(token);
        return store.issueTokens(m);
    }

    private JsonElement logout(Req r) {
        Member me = me(r);
        store.accessTokens.values().removeIf(id -> id.equals(me.id));
        store.refreshTokens.values().removeIf(id -> id.equals(me.id));
        server.socket().disconnectUser(me.id);
        return new JsonObject();
    }

    private JsonElement validate(Req r) {
        String email = r.p("email");
        String password = r.p("password");
        if (email != null) {
            if (!EMAIL.matcher(email.trim()).matches()) {
                throw new Fail(400, "email", "Please enter a valid email address");
            }
            if (store.findAccount(email) != null) {
                throw new Fail(400, "email", "This email is already registered.");
            }
        }
        if (password != null && password.length() < MIN_PASSWORD) {
            throw new Fail(400, "password", "Password must be at least " + MIN_PASSWORD + " characters long");
        }
        return new JsonObject();
    }

    private JsonElement remindPassword(Req r) {
        String email = r.p("RecoveryForm[email]", "email");
        Member m = store.findAccount(email);
        if (m == null) {
            return obj("isValid", false, "message", "No account is registered with this email or phone");
        }
        // No message is sent. The reminder is only printed on the server's console, yet the answer
        // still says the password was sent to the given address.
        System.out.println("[stand-in] password reminder for " + m.id + " (" + email + ")");
        return obj("isValid", true, "message", "Your password has been sent to " + email);
    }

    private JsonElement changePassword(Member me, Req r) {
        String old = r.p("ChangePasswordForm[oldPassword]", "oldPassword", "old_password");
        String fresh = r.p("ChangePasswordForm[newPassword]", "newPassword", "new_password", "password");
        if (me.password != null && !me.password.equals(old)) {
            throw new Fail(400, "oldPassword", "Current password is incorrect");
        }
        if (fresh == null || fresh.length() < MIN_PASSWORD) {
            throw new Fail(400, "newPassword", "Password must be at least " + MIN_PASSWORD + " characters long");
        }
        me.password = fresh;
        return new JsonObject();
    }

    private JsonElement updateEmail(Member me, Req r, boolean checkPassword) {
        String email = r.p("AccountEmailForm[email]", "email");
        String password = r.p("AccountEmailForm[password]", "password");
        if (checkPassword && me.password != null && !me.password.equals(password)) {
            throw new Fail(400, "password", "Password is incorrect");
        }
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            throw new Fail(400, "email", "Please enter a valid email address");
        }
        Member owner = store.findAccount(email);
        if (owner != null && owner != me) {
            throw new Fail(400, "email", "This email is already registered.");
        }
        me.email = email.trim();
        return new JsonObject();
    }

    private JsonElement updateMsisdn(Member me, Req r) {
        String msisdn = r.p("AccountMsisdnForm[msisdn]", "msisdn");
        String password = r.p("AccountMsisdnForm[password]", "password");
        if (me.password != null && !me.password.equals(password)) {
            throw new Fail(400, "password", "Password is incorrect");
        }
        return setPhone(me, msisdn);
    }

    private JsonElement setPhone(Member me, String msisdn) {
        if (msisdn == null || !msisdn.replaceAll("[ ()-]", "").matches("\\+?[0-9]{5,}")) {
            throw new Fail(400, "msisdn", "Please enter a valid phone number");
        }
        String phone = msisdn.replaceAll("[ ()-]", "");
        Member owner = store.findAccount(phone);
        if (owner != null && owner != me) {
            throw new Fail(400, "msisdn", "This phone number is already registered.");
        }
        me.phone = phone;
        return new JsonObject();
    }

    // ---------------------------------------------------------------- funnel

    private JsonElement funnel(Req r) {
        if (r.me == null) {
            throw new Fail(401, "general", "Please log in again", "start", null);
        }
        Member me = r.me;
        JsonObject data = r.json("data");
        if (data != null && data.has("userAttributes") && data.get("userAttributes").isJsonObject()) {
            JsonElement sn = data.getAsJsonObject("userAttributes").get("screenname");
            String name = sn == null || sn.isJsonNull() ? "" : sn.getAsString().trim();
            if (name.length() < 3 || name.length() > 20 || !name.matches("[A-Za-z0-9_]+")) {
                throw new Fail(400, "screenname", "Screen name must be 3 to 20 letters, digits or underscores");
            }
            if (store.loginTaken(name, me)) {
                throw new Fail(400, "screenname", "This screen name is already taken");
            }
            me.login = name;
            me.funnelDone = true;
        }
        JsonObject labels = obj("naughtyMode", Store.strings(Store.Dictionaries.labels("naughty_mode")),
                "race", Store.strings(Store.Dictionaries.labels("race")),
                "religion", Store.strings(Store.Dictionaries.labels("religion")),
                "photoLevel", Store.strings(Store.Dictionaries.labels("photoLevel")), "hideNaughtyMode", false);
        JsonObject search = obj("gender", me.lookingGender, "ageFrom", me.ageFrom, "ageTo", me.ageTo,
                "country", me.country, "distance", me.distance, "locationInput", me.city);
        return obj("userAttributes", obj("screenname", me.login), "defaultSearchParams", search, "labels", labels,
                "funnelProperties", obj("showFirstStep", !me.funnelDone, "showSecondStep", false));
    }

    // ---------------------------------------------------------------- graph (profiles, feed, payment zones)

    private JsonElement graph(Member me, Req r) {
        JsonObject g = r.json("graph");
        if (g == null) {
            g = new JsonObject();
        }
        String userId = r.p("userId", "id");
        if (userId != null && userId.isEmpty()) {
            userId = null;
        }
        if (g.has("payment_status")) {
            return obj("payment_status", me.paid ? "Full Membership" : "Free Membership", "behaviour_banner", store.zones(r.base, me));
        }
        if (g.has("recentLiveActivity")) {
            List<FeedEvent> events = visibleEvents(me, null, null);
            return obj("recentLiveActivity", activities(me, r.base, page(events, 0, 50)));
        }
        if (g.has("userLiveActivity")) {
            JsonObject q = g.getAsJsonObject("userLiveActivity");
            List<String> types = new ArrayList<>();
            if (q.has("typeIds")) {
                for (JsonElement t : q.getAsJsonArray("typeIds")) {
                    types.add(t.getAsString());
                }
            }
            List<FeedEvent> events = visibleEvents(me, str(q, "userId", userId), types.isEmpty() ? null : types);
            return obj("userLiveActivity", activities(me, r.base, page(events, num(q, "offset", 0), num(q, "limit", 24))));
        }
        if (g.has("recentUserPins")) {
            JsonObject q = g.getAsJsonObject("recentUserPins");
            String owner = str(q, "userId", userId == null ? me.id : userId);
            List<FeedEvent> pinned = new ArrayList<>();
            for (FeedEvent e : visibleEvents(me, null, null)) {
                if (Store.reacted(e.pins, owner)) {
                    pinned.add(e);
                }
            }
            return obj("recentUserPins", obj("totalCount", pinned.size(), "events",
                    activities(me, r.base, page(pinned, num(q, "offset", 0), num(q, "limit", 24)))));
        }
        if (g.has("pinnedEventInfo")) {
            List<FeedEvent> events = new ArrayList<>();
            JsonObject q = g.getAsJsonObject("pinnedEventInfo");
            if (q.has("eventIds")) {
                for (JsonElement id : q.getAsJsonArray("eventIds")) {
                    FeedEvent e = store.findEvent(id.getAsString());
                    if (e != null && !store.blockedEither(me.id, e.owner)) {
                        events.add(e);
                    }
                }
            }
            return obj("pinnedEventInfo", activities(me, r.base, events));
        }
        if (g.has("comments")) {
            JsonObject q = g.getAsJsonObject("comments");
            FeedEvent e = event(str(q, "objectId", null));
            JsonObject params = q.has("params") ? q.getAsJsonObject("params") : new JsonObject();
            int limit = num(params, "limit", 24);
            int pageNo = Math.max(1, num(params, "page", 1));
            return obj("comments", reactions(me, r.base, page(e.comments, (pageNo - 1) * limit, limit), true));
        }
        if (g.has("likesEvent") || g.has("pinsEvent")) {
            boolean likes = g.has("likesEvent");
            JsonObject q = g.getAsJsonObject(likes ? "likesEvent" : "pinsEvent");
            FeedEvent e = event(str(q, "eventId", null));
            List<Reaction> list = likes ? e.likes : e.pins;
            JsonArray out = reactions(me, r.base, page(list, num(q, "offset", 0), num(q, "limit", 24)), false);
            if (e.owner.equals(me.id)) {
                for (Reaction reaction : list) {
                    reaction.isNew = false;
                }
            }
            return obj(likes ? "likesEvent" : "pinsEvent", out);
        }
        Member target = userId == null ? me : other(userId);
        if (target == me && !me.funnelDone) {
            throw new Fail(403, "general", "Please finish your registration first", "funnel", null);
        }
        if (target != me && target.hidden) {
            throw new Fail(404, "userId", "wrong userId");
        }
        JsonObject profile = store.profileJson(r.base, me, target);
        if (target == me) {
            profile.add("user_attributes_dictionaries", Store.Dictionaries.json());
        }
        if (g.has("behaviour_banner") || "true".equals(r.p("behaviourBanner"))) {
            profile.add("behaviour_banner", store.zones(r.base, me));
        }
        if (g.has("messages") && target != me) {
            JsonObject q = g.getAsJsonObject("messages");
            profile.add("messages", conversation(me, target, r.base, num(q, "offset", 0), num(q, "limit", 20)));
        }
        return profile;
    }

    private static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? def : e.getAsString();
    }

    private static int num(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        try {
            return e == null || e.isJsonNull() ? def : e.getAsInt();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    private FeedEvent event(String id) {
        FeedEvent e = id == null ? null : store.findEvent(id);
        if (e == null) {
            throw new Fail(404, "eventId", "Event not found");
        }
        return e;
    }

    private List<FeedEvent> visibleEvents(Member me, String owner, List<String> types) {
        List<FeedEvent> out = new ArrayList<>();
        for (FeedEvent e : store.feed) {
            Member m = store.members.get(e.owner);
            if (m == null || store.blockedEither(me.id, e.owner) || (m.hidden && m != me)) {
                continue;
            }
            if ((owner == null || owner.equals(e.owner)) && (types == null || types.contains(e.type))) {
                out.add(e);
            }
        }
        out.sort(Comparator.comparingLong((FeedEvent e) -> e.time).thenComparingLong(e -> Long.parseLong(e.id)).reversed());
        return out;
    }

    private JsonArray activities(Member me, String base, List<FeedEvent> events) {
        JsonArray a = new JsonArray();
        for (FeedEvent e : events) {
            a.add(store.feedActivity(base, me, e));
        }
        return a;
    }

    private JsonArray reactions(Member me, String base, List<Reaction> list, boolean comments) {
        JsonArray a = new JsonArray();
        for (Reaction reaction : list) {
            a.add(store.reactionJson(base, me, reaction, comments));
        }
        return a;
    }

    JsonObject mailJson(Mail mail, String base, Member viewer) {
        JsonObject o = obj("id", mail.id, "subject", mail.subject, "message", mail.body, "to", mail.to,
                "time", mail.time, "isRead", mail.read);
        o.add("from", store.userJson(base, viewer, store.members.get(mail.from)));
        if (!canRead(viewer, mail)) {
            o.add("behaviour_banner", obj("userprofile_uptoread", store.zones(base, viewer).get("userprofile_uptoread")));
        }
        return o;
    }

    /** An unpaid member reads the first FREE_MAILS mails received; later ones need the upgrade. */
    boolean canRead(Member viewer, Mail mail) {
        int before = 0;
        for (Mail m : store.mails) {
            if (m == mail) {
                break;
            }
            before += m.to.equals(viewer.id) ? 1 : 0;
        }
        return viewer.paid || !mail.to.equals(viewer.id) || before < Store.FREE_MAILS;
    }

    /** An unpaid member sends FREE_MAILS mails; more need the upgrade. */
    boolean canWrite(Member me) {
        int sent = 0;
        for (Mail m : store.mails) {
            sent += m.from.equals(me.id) ? 1 : 0;
        }
        return me.paid || sent < Store.FREE_MAILS;
    }

    private JsonArray conversation(Member me, Member other, String base, int offset, int limit) {
        List<Mail> list = new ArrayList<>();
        for (Mail mail : store.mails) {
            if ((mail.from.equals(me.id) && mail.to.equals(other.id) && !mail.deletedByFrom)
                    || (mail.from.equals(other.id) && mail.to.equals(me.id) && !mail.deletedByTo)) {
                list.add(mail);
            }
        }
        list.sort(Comparator.comparingLong((Mail m) -> m.time).thenComparingLong(m -> Long.parseLong(m.id)).reversed());
        JsonArray a = new JsonArray();
        for (Mail mail : page(list, offset, limit)) {
            a.add(mailJson(mail, base, me));
        }
        return a;
    }

    // ---------------------------------------------------------------- profile changes

    private static String propertyId(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            return e.getAsString();
        }
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id") && o.get("id").isJsonPrimitive()) {
                return o.get("id").getAsString();
            }
            if (o.size() == 1) {
                return o.keySet().iterator().next();
            }
        }
        if (e.isJsonArray() && e.getAsJsonArray().size() > 0) {
            return e.getAsJsonArray().get(0).getAsString();
        }
        return null;
    }

    private JsonElement updateProfile(Member me, Req r) {
        JsonObject d = r.json("data");
        if (d == null) {
            d = new JsonObject();
            for (String k : r.params.keySet()) {
                d.addProperty(k, r.p(k));
            }
        }
        if (d.has("description")) {
            me.description = d.get("description").isJsonNull() ? "" : d.get("description").getAsString();
        }
        if (d.has("description_looking_for")) {
            me.descriptionLookingFor = d.get("description_looking_for").isJsonNull() ? "" : d.get("description_looking_for").getAsString();
        }
        if (d.has("chat_up_line") && !d.get("chat_up_line").isJsonNull()) {
            String status = d.get("chat_up_line").getAsString();
            if (!status.equals(me.chatUpLine) && !status.trim().isEmpty()) {
                store.addEvent(me, "4", obj("status", status));
            }
            me.chatUpLine = status;
        }
        String g = d.has("gender_key") && d.get("gender_key").isJsonPrimitive() ? gender(d.get("gender_key").getAsString()) : null;
        if (g != null) {
            me.gender = g;
        }
        for (String key : Store.PROPERTY_KEYS) {
            String id = propertyId(d.get(key));
            if (id != null) {
                if (key.equals("sexual_orientation")) {
                    // the app sends the orientation by index (1..4) and reads it back by key
                    String[] byIndex = {"hetero", "hetero", "homo", "bi", "not_say"};
                    if (id.matches("[0-4]")) {
                        id = byIndex[Integer.parseInt(id)];
                    }
                    if (Store.Dictionaries.title(key, id) != null) {
                        me.orientation = id;
                    }
                } else if (Store.Dictionaries.title(key, id) != null) {
                    me.properties.put(key, id);
                } else if (id.isEmpty() || id.equals("0")) {
                    me.properties.remove(key);
                }
            }
        }
        if (d.has("looking") && d.get("looking").isJsonObject()) {
            JsonObject l = d.getAsJsonObject("looking");
            if (num(l, "age_from", 0) >= 18 && num(l, "age_to", 0) >= num(l, "age_from", 0)) {
                me.ageFrom = num(l, "age_from", me.ageFrom);
                me.ageTo = num(l, "age_to", me.ageTo);
            }
            if (num(l, "distance", 0) > 0) {
                me.distance = num(l, "distance", me.distance);
            }
            String lg = l.has("gender") && l.get("gender").isJsonPrimitive() ? gender(l.get("gender").getAsString()) : null;
            if (lg != null) {
                me.lookingGender = lg;
            }
        }
        if (me.birthday == null && d.has("birthday") && d.get("birthday").isJsonPrimitive()) {
            LocalDate b = date(d.get("birthday").getAsString());
            if (b != null) {
                me.birthday = b;
            }
        }
        return new JsonObject();
    }

    private JsonElement updateLocation(Member me, Req r) {
        String location = r.p("location", "city");
        if (location == null || location.trim().isEmpty()) {
            throw new Fail(400, "location", "Please enter a location");
        }
        Store.place(me, location, r.p("country"));
        return new JsonObject();
    }

    private JsonElement notifications(Member me, Req r) {
        if (me.notifications == null) {
            JsonObject email = obj("email", true);
            JsonObject site = obj("site", true);
            me.notifications = obj("subscription", obj("Personal alerts", email.deepCopy(), "Site offers", email.deepCopy(),
                    "Admin alerts", email.deepCopy()), "settings", obj("New message", site.deepCopy(),
                    "New wink", site.deepCopy(), "New browse", site.deepCopy(), "Ask for photo", site.deepCopy(),
                    "Ask for photoUploaded", site.deepCopy()));
        }
        JsonObject d = r.json("data");
        if (d != null) {
            for (String section : new String[]{"subscription", "settings"}) {
                if (d.has(section) && d.get(section).isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : d.getAsJsonObject(section).entrySet()) {
                        if (e.getValue().isJsonObject() && me.notifications.getAsJsonObject(section).has(e.getKey())) {
                            me.notifications.getAsJsonObject(section).add(e.getKey(), e.getValue());
                        }
                    }
                }
            }
        }
        return me.notifications.deepCopy();
    }

    // ---------------------------------------------------------------- photos

    private JsonElement uploadPhoto(Member me, Req r) {
        if (r.files.isEmpty()) {
            throw new Fail(400, "file", "No photo was sent");
        }
        byte[] bytes = r.files.containsKey("file") ? r.files.get("file") : r.files.values().iterator().next();
        if (bytes.length == 0) {
            throw new Fail(400, "file", "The photo is empty");
        }
        // The content type is judged from the first bytes only. Data starting with 0x89 'P' is
        // served as image/png, and any other bytes are stored and served as image/jpeg just as
        // they were sent.
        PhotoRec p = addPhoto(me, bytes,
                bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' ? "image/png" : "image/jpeg");
        JsonObject d = r.json("data");
        if (d != null && d.has("coords") && d.get("coords").isJsonObject()) {
            p.coords = d.getAsJsonObject("coords");
        }
        boolean first = p.id.equals(me.primaryPhotoId);
        store.addEvent(me, "3", obj("id", p.id, "photoUrl", store.photoUrl(r.base, p.id)));
        if (first) {
            for (Act act : store.acts) {
                if (act.kind.equals("askForPhoto") && act.to.equals(me.id)) {
                    server.socket().push(act.from, "msg", askForMessage("askForPhotoUploaded", me.id, act.from));
                }
            }
        }
        return store.photoJson(r.base, p, me);
    }

    /** Imports the chosen Facebook photos (ids under "photos"): a plain one-colour picture for each. */
    private JsonElement fbPhotosUpload(Member me, Req r) {
        for (Map.Entry<String, List<String>> param : r.params.entrySet()) {
            if (!param.getKey().equals("photos") && !param.getKey().startsWith("photos[")) {
                continue;
            }
            for (String fbId : param.getValue()) {
                addPhoto(me, BANNER_PNG, "image/png").fbId = fbId;
            }
        }
        return record("fbPhotosUpload", r);
    }

    /** A new photo of the member's, the main one if the member had none. */
    private PhotoRec addPhoto(Member me, byte[] bytes, String contentType) {
        PhotoRec p = new PhotoRec();
        p.id = store.newId();
        p.owner = me.id;
        p.bytes = bytes;
        p.contentType = contentType;
        store.photos.put(p.id, p);
        me.photoIds.add(p.id);
        if (me.primaryPhotoId == null) {
            me.primaryPhotoId = p.id;
        }
        return p;
    }

    /** The member's photos imported from Facebook and still there. */
    private JsonElement fbPhotosUploadStatus(Member me) {
        JsonArray statuses = new JsonArray();
        for (String id : me.photoIds) {
            String fbId = store.photos.get(id).fbId;
            if (fbId != null) {
                // An import finishes at once here, so each imported photo that still exists is
                // reported with isUploaded 1. No pending state is ever returned.
                statuses.add(obj("isUploaded", 1, "fbPhotoId", fbId, "photoId", id));
            }
        }
        return obj("uploadStatus", statuses);
    }

    private JsonElement deletePhoto(Member me, Req r) {
        String id = r.p("id", "photoId");
        JsonObject d = r.json("data");
        if (id == null && d != null && d.has("file")) {
            id = d.get("file").getAsString();
        }
        PhotoRec p = id == null ? null : store.photos.get(id);
        if (p == null || !p.owner.equals(me.id)) {
            throw new Fail(404, "id", "Photo not found");
        }
        store.photos.remove(id);
        me.photoIds.remove(id);
        if (id.equals(me.primaryPhotoId)) {
            me.primaryPhotoId = me.photoIds.isEmpty() ? null : me.photoIds.get(0);
        }
        final String photoId = id;
        store.feed.removeIf(e -> "3".equals(e.type) && e.attached != null && e.attached.isJsonObject()
                && photoId.equals(e.attached.getAsJsonObject().get("id").getAsString()));
        return new JsonObject();
    }

    private JsonElement changePrimary(Member me, Req r) {
        JsonObject d = r.json("data");
        String id = d != null && d.has("file") ? d.get("file").getAsString() : r.p("file", "id");
        PhotoRec p = id == null ? null : store.photos.get(id);
        if (p == null || !p.owner.equals(me.id)) {
            throw new Fail(404, "file", "Photo not found");
        }
        if (d != null && d.has("coords") && d.get("coords").isJsonObject()) {
            p.coords = d.getAsJsonObject("coords");
        }
        me.primaryPhotoId = id;
        return new JsonObject();
    }

    // ---------------------------------------------------------------- search and geo

    private JsonElement search(Member me, Req r) {
        int offset = r.i("offset", 0);
        int limit = r.i("limit", 20);
        String g = gender(r.p("gender"));
        int ageFrom = r.i("ageFrom", r.i("age_from", 18));
        int ageTo = r.i("ageTo", r.i("age_to", 99));
        String country = Store.countryCode(r.p("country"));
        Store.City city = Store.findCity(r.p("location"), country);
        int distance = r.i("distance", 0);
        String sort = r.p("sort", "sortType", "sort_type");
        sort = sort == null ? "" : sort.toLowerCase().replaceAll("[^a-z]", "");
        List<Member> found = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Member m : store.members.values()) {
            if (m == me || m.hidden || store.blockedEither(me.id, m.id)) {
                continue;
            }
            if (g != null && !g.equals(m.gender)) {
                continue;
            }
            if (m.age() > 0 && (m.age() < ageFrom || m.age() > ageTo)) {
                continue;
            }
            if (city != null && distance > 0) {
                if (Store.distanceKm(city.lat, city.lon, m.lat, m.lon) > distance) {
                    continue;
                }
            } else if (country != null && !country.equals(m.country)) {
                continue;
            }
            if (sort.equals("online") && !store.isOnline(m)) {
                continue;
            }
            if (sort.startsWith("new") && now - m.created > 30 * Store.DAY) {
                continue;
            }
            found.add(m);
        }
        if (sort.startsWith("new")) {
            found.sort(Comparator.comparingLong((Member m) -> m.created).reversed());
        } else {
            found.sort(Comparator.comparingLong((Member m) -> m.lastSeen).reversed());
        }
        List<Member> shown = !me.paid && offset > 0 ? new ArrayList<>() : page(found, offset, limit);
        JsonArray users = new JsonArray();
        for (Member m : shown) {
            users.add(store.userJson(r.base, me, m));
        }
        JsonObject data = obj("users", users, "params", paging(offset, limit, offset + shown.size() < found.size()));
        data.add("attributes", obj("gender", g, "country", country, "location", city == null ? null : city.name,
                "ageFrom", String.valueOf(ageFrom), "ageTo", String.valueOf(ageTo)));
        // The flirtcast form always offers the same three fixed messages.
        data.add("flirtcastForm", obj("messages", Store.strings("Hi! Fancy a drink nearby tonight?",
                "Hello neighbour, shall we meet for a coffee?", "I saw you are close by. Say hi!")));
        if (!me.paid) {
            data.add("behaviour_banner", obj("search", obj("html", "<b>See more members</b>",
                    "action", store.paymentUrl(r.base, "search"))));
        }
        return data;
    }

    private JsonElement suggestLocation(Req r) {
        String q = r.p("q");
        q = q == null ? "" : q.trim().toLowerCase();
        String country = Store.countryCode(r.p("country"));
        JsonArray locations = new JsonArray();
        for (Store.City c : Store.CITIES) {
            if ((country == null || c.country.equals(country)) && c.name.toLowerCase().startsWith(q)) {
                locations.add(new JsonPrimitive(c.name));
            }
        }
        return obj("locations", locations);
    }

    private JsonElement locationExample(Req r) {
        Member me = r.me;
        String country = me == null ? "US" : me.country;
        List<String> names = new ArrayList<>();
        for (Store.City c : Store.CITIES) {
            if (c.country.equals(country)) {
                names.add(c.name);
            }
        }
        // Phone codes are known for five countries only, and any other country gets +61. With no
        // city listed for the country, the examples fall back to New York and Chicago. With
        // exactly one city, that city is followed by Chicago.
        return obj("locationExample1", names.isEmpty() ? "New York" : names.get(0),
                "locationExample2", names.size() > 1 ? names.get(1) : "Chicago", "phoneCode",
                country.equals("US") || country.equals("CA") ? "+1" : country.equals("GB") ? "+44"
                        : country.equals("DE") ? "+49" : country.equals("FR") ? "+33" : "+61");
    }

    // ---------------------------------------------------------------- activities

    private JsonElement favourite(Member me, String id, boolean add, String base) {
        Member m = other(id);
        if (add) {
            if (store.favourites.add(Store.key(me.id, m.id))) {
                store.addAct("favourite", me.id, m.id);
                pushCounters(m);
            }
        } else {
            store.favourites.remove(Store.key(me.id, m.id));
        }
        return new JsonObject();
    }

    private JsonElement favouriteList(Member me, Req r) {
        List<JsonObject> users = new ArrayList<>();
        for (Act act : listActs("favourite", null, me.id)) {
            act.isNew = false;
        }
        for (int i = store.acts.size() - 1; i >= 0; i--) {
            Act act = store.acts.get(i);
            Member m = store.members.get(act.to);
            if (act.kind.equals("favourite") && act.from.equals(me.id) && store.favourites.contains(Store.key(me.id, act.to))
                    && m != null && !store.blockedEither(me.id, m.id) && !containsUser(users, m.id)) {
                users.add(store.userWithActivity(r.base, me, m, "outgoing", "favourite", act.time, false));
            }
        }
        return activityList(users, r);
    }

    private static boolean containsUser(List<JsonObject> users, String id) {
        for (JsonObject u : users) {
            if (u.get("id").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject activityList(List<JsonObject> users, Req r) {
        int offset = r.i("offset", 0);
        int limit = r.i("limit", 0);
        JsonArray a = new JsonArray();
        List<JsonObject> shown = page(users, offset, limit);
        for (JsonObject u : shown) {
            a.add(u);
        }
        return obj("users", a, "params", paging(offset, limit <= 0 ? users.size() : limit, offset + shown.size() < users.size()));
    }

    private List<Act> listActs(String kind, String from, String to) {
        List<Act> out = new ArrayList<>();
        for (Act act : store.acts) {
            if (act.kind.equals(kind) && (from == null || act.from.equals(from)) && (to == null || act.to.equals(to))) {
                out.add(act);
            }
        }
        return out;
    }

    /** Incoming winks or views, newest per sender; reading the list clears their "new" flag. */
    private JsonElement incoming(Member me, Req r, String kind) {
        List<JsonObject> users = new ArrayList<>();
        List<Act> acts = listActs(kind, null, me.id);
        for (int i = acts.size() - 1; i >= 0; i--) {
            Act act = acts.get(i);
            Member m = store.members.get(act.from);
            if (m == null || store.blockedEither(me.id, m.id) || containsUser(users, m.id)) {
                continue;
            }
            boolean isNew = false;
            for (Act a : acts) {
                isNew |= a.from.equals(m.id) && a.isNew;
            }
            users.add(store.userWithActivity(r.base, me, m, "incoming", kind, act.time, isNew));
        }
        for (Act act : acts) {
            act.isNew = false;
        }
        return activityList(users, r);
    }

    private JsonElement askFor(Member me, Req r) {
        Member m = other(r.p("toUserId", "userId", "id"));
        if (me.primaryPhotoId == null) {
            return obj("action", "redirect");
        }
        if (!store.blockedEither(me.id, m.id)) {
            store.addAct("askForPhoto", me.id, m.id);
            server.socket().push(m.id, "msg", askForMessage("askForPhoto", me.id, m.id));
        }
        return obj("action", "confirm");
    }

    JsonArray askForMessage(String type, String from, String to) {
        JsonArray a = new JsonArray();
        a.add(obj("type", type, "userId", from, "toUserId", to, "action", type, "eventAt",
                System.currentTimeMillis() / 1000, "notify", true));
        return a;
    }

    private JsonElement block(Member me, String id, boolean block) {
        Member m = other(id);
        if (block) {
            store.blocks.add(Store.key(me.id, m.id));
            store.favourites.remove(Store.key(me.id, m.id));
        } else {
            store.blocks.remove(Store.key(me.id, m.id));
        }
        return new JsonObject();
    }

    private JsonElement blockedList(Member me, Req r) {
        List<JsonObject> users = new ArrayList<>();
        for (String k : store.blocks) {
            if (k.startsWith(me.id + ">")) {
                Member m = store.members.get(k.substring(me.id.length() + 1));
                if (m != null) {
                    users.add(store.userJson(r.base, me, m));
                }
            }
        }
        return activityList(users, r);
    }

    private JsonElement trackView(Member me, Req r) {
        Member m = other(r.p("userId", "id"));
        if (m != me && !store.blockedEither(me.id, m.id)) {
            store.addAct("view", me.id, m.id);
            server.socket().push(m.id, "msg", actMessage("view", me, r.base));
            pushCounters(m);
        }
        return new JsonObject();
    }

    /** A wink or view message as the socket "msg" channel carries it. */
    JsonArray actMessage(String type, Member from, String base) {
        JsonObject o = obj("type", type, "fromId", from.id, "login", from.login, "photo_url", store.primaryUrl(base, from),
                "age", from.age(), "gender", from.gender, "geo", obj("city", from.city, "country", from.country),
                "date", System.currentTimeMillis(), "notify", true);
        if (type.equals("wink")) {
            o.addProperty("winkType", 9);
        }
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    void pushCounters(Member m) {
        JsonArray a = new JsonArray();
        a.add(obj("type", "counters", "counters", store.counters(m)));
        server.socket().push(m.id, "msg", a);
    }

    /** Records a wink and tells the recipient (used by the RPC "wink"). */
    void wink(Member me, Member to, String base) {
        if (store.blockedEither(me.id, to.id)) {
            throw new Fail(403, "general", "You cannot wink at this member");
        }
        store.addAct("wink", me.id, to.id);
        server.socket().push(to.id, "msg", actMessage("wink", me, base));
        pushCounters(to);
    }

    /** Stores a private mail and pushes it to the recipient (used by the RPC "mail" and flirtcasts). */
    Mail sendMail(Member me, Member to, String subject, String body, String base) {
        if (store.blockedEither(me.id, to.id)) {
            throw new Fail(403, "general", "You cannot write to this member");
        }
        if (body == null || body.trim().isEmpty()) {
            throw new Fail(400, "message", "Message cannot be blank.");
        }
        Mail mail = new Mail();
        mail.id = store.newId();
        mail.from = me.id;
        mail.to = to.id;
        mail.subject = subject == null ? "" : subject;
        mail.body = body;
        mail.time = System.currentTimeMillis();
        store.mails.add(mail);
        JsonObject msg = mailJson(mail, base, to);
        msg.addProperty("type", "mail");
        msg.addProperty("notify", true);
        JsonArray a = new JsonArray();
        a.add(msg);
        server.socket().push(to.id, "msg", a);
        pushCounters(to);
        return mail;
    }

    JsonElement chatRead(Member me, String fromId, String base) {
        Member m = other(fromId);
        for (Mail mail : store.mails) {
            if (mail.from.equals(m.id) && mail.to.equals(me.id)) {
                mail.read = true;
            }
        }
        pushCounters(me);
        return new JsonObject();
    }

    void deleteConversations(Member me, List<String> userIds) {
        for (Mail mail : store.mails) {
            if (mail.from.equals(me.id) && userIds.contains(mail.to)) {
                mail.deletedByFrom = true;
            }
            if (mail.to.equals(me.id) && userIds.contains(mail.from)) {
                mail.deletedByTo = true;
                mail.read = true;
            }
        }
        store.mails.removeIf(mail -> mail.deletedByFrom && mail.deletedByTo);
    }

    private JsonElement messenger(Member me, Req r) {
        Map<String, Mail> latest = new LinkedHashMap<>();
        Map<String, Boolean> unread = new LinkedHashMap<>();
        for (Mail mail : store.mails) {
            boolean out = mail.from.equals(me.id) && !mail.deletedByFrom;
            boolean in = mail.to.equals(me.id) && !mail.deletedByTo;
            if (!out && !in) {
                continue;
            }
            String other = out ? mail.to : mail.from;
            if (store.blockedEither(me.id, other)) {
                continue;
            }
            Mail prev = latest.get(other);
            if (prev == null || mail.time >= prev.time) {
                latest.put(other, mail);
            }
            if (in && !mail.read) {
                unread.put(other, true);
            }
        }
        List<Mail> list = new ArrayList<>(latest.values());
        list.sort(Comparator.comparingLong((Mail m) -> m.time).thenComparingLong(m -> Long.parseLong(m.id)).reversed());
        JsonArray users = new JsonArray();
        for (Mail mail : page(list, r.i("offset", 0), r.i("limit", 15))) {
            boolean out = mail.from.equals(me.id);
            String other = out ? mail.to : mail.from;
            users.add(store.userWithActivity(r.base, me, store.members.get(other), out ? "outgoing" : "incoming", "mail",
                    mail.time, unread.containsKey(other)));
        }
        return obj("users", users, "activity", "mail");
    }

    // ---------------------------------------------------------------- likes and matches

    private JsonElement like(Member me, Req r) {
        Member m = other(r.p("toUserId", "userId", "id"));
        boolean wasNew = !store.likes.containsKey(Store.key(me.id, m.id));
        store.likes.put(Store.key(me.id, m.id), System.currentTimeMillis());
        store.skips.remove(Store.key(me.id, m.id));
        boolean match = store.likes.containsKey(Store.key(m.id, me.id));
        return obj("isNewMatch", wasNew && match);
    }

    private JsonElement skip(Member me, Req r) {
        Member m = other(r.p("toUserId", "userId", "id"));
        store.skips.add(Store.key(me.id, m.id));
        return new JsonObject();
    }

    private JsonElement likeGallery(Member me, Req r) {
        List<Member> candidates = new ArrayList<>();
        for (Member m : store.members.values()) {
            if (m == me || m.hidden || store.blockedEither(me.id, m.id) || !m.gender.equals(me.lookingGender)
                    || store.likes.containsKey(Store.key(me.id, m.id)) || store.skips.contains(Store.key(me.id, m.id))) {
                continue;
            }
            candidates.add(m);
        }
        JsonArray users = new JsonArray();
        for (Member m : page(candidates, 0, 20)) {
            users.add(store.galleryUser(r.base, m));
        }
        return obj("users", users);
    }

    private JsonElement matches(Member me, Req r) {
        JsonArray users = new JsonArray();
        for (String k : store.likes.keySet()) {
            if (k.startsWith(me.id + ">")) {
                Member m = store.members.get(k.substring(me.id.length() + 1));
                if (m != null && store.likes.containsKey(Store.key(m.id, me.id)) && !store.blockedEither(me.id, m.id)) {
                    users.add(store.galleryUser(r.base, m));
                }
            }
        }
        return obj("users", users);
    }

    private JsonElement whoLikedMe(Member me, Req r) {
        List<JsonObject> users = new ArrayList<>();
        for (Map.Entry<String, Long> e : store.likes.entrySet()) {
            if (e.getKey().endsWith(">" + me.id)) {
                Member m = store.members.get(e.getKey().substring(0, e.getKey().indexOf('>')));
                if (m != null && !store.blockedEither(me.id, m.id)) {
                    JsonObject u = store.galleryUser(r.base, m);
                    u.addProperty("createdAt", e.getValue());
                    users.add(u);
                }
            }
        }
        users.sort(Comparator.comparingLong((JsonObject u) -> u.get("createdAt").getAsLong()).reversed());
        int limit = r.i("limit", 20);
        int offset = r.p("offset") != null ? r.i("offset", 0) : Math.max(0, r.i("page", 0)) * limit;
        JsonArray a = new JsonArray();
        for (JsonObject u : page(users, offset, limit)) {
            a.add(u);
        }
        return obj("users", a);
    }

    // ---------------------------------------------------------------- feed writes

    private JsonElement react(Member me, Req r, boolean like, boolean add) {
        FeedEvent e = event(r.p("eventId", "id"));
        List<Reaction> list = like ? e.likes : e.pins;
        if (add && !Store.reacted(list, me.id)) {
            Reaction reaction = new Reaction();
            reaction.user = me.id;
            reaction.time = System.currentTimeMillis();
            reaction.isNew = !e.owner.equals(me.id);
            list.add(reaction);
            if (reaction.isNew) {
                pushCounters(store.members.get(e.owner));
            }
        } else if (!add) {
            Store.unreact(list, me.id);
        }
        return obj("counters", store.feedCounters(e));
    }

    private JsonElement comment(Member me, Req r) {
        FeedEvent e = event(r.p("id", "eventId"));
        JsonObject d = r.json("data");
        String text = d != null && d.has("comment") ? d.get("comment").getAsString() : r.p("comment");
        if (text == null || text.trim().isEmpty()) {
            throw new Fail(400, "comment", "Comment cannot be blank.");
        }
        Reaction c = new Reaction();
        c.user = me.id;
        c.time = System.currentTimeMillis();
        c.text = text;
        e.comments.add(c);
        return obj("counters", store.feedCounters(e), "comment", store.reactionJson(r.base, me, c, true));
    }

    private JsonElement deleteEvent(Member me, Req r) {
        FeedEvent e = event(r.p("eventId", "id"));
        if (!e.owner.equals(me.id)) {
            throw new Fail(403, "eventId", "You can delete only your own events");
        }
        store.feed.remove(e);
        return new JsonObject();
    }

    private JsonElement sharePinBoard(Member me, Req r) {
        JsonArray shared = new JsonArray();
        for (FeedEvent e : store.feed) {
            if (Store.reacted(e.pins, me.id) && "3".equals(e.type) && e.attached != null) {
                shared.add(obj("eventId", e.id, "photoUrl", e.attached.getAsJsonObject().get("photoUrl").getAsString()));
            }
        }
        if (shared.size() == 0) {
            return obj("isShared", false, "message", "Pin some photos before sharing your pin board");
        }
        store.addEvent(me, "7", shared);
        return obj("isShared", true, "message", "Your pin board has been shared");
    }

    // ---------------------------------------------------------------- settings, payments and the rest

    private JsonElement pushRegister(Member me, Req r) {
        // The id is only stored. The pushes made in this file all go out through
        // server.socket().push.
        me.pushRegistrationId = r.p("registrationId", "regId", "registration_id", "token");
        return new JsonObject();
    }

    private JsonElement flirtcast(Member me, Req r) {
        String message = r.p("message", "text");
        if (me.primaryPhotoId == null) {
            throw new Fail(400, "general", "Upload a photo before sending a flirtcast", "photoupload_motivation", null);
        }
        if (message == null || message.trim().isEmpty()) {
            throw new Fail(400, "message", "Message cannot be blank.");
        }
        int sent = 0;
        List<Member> near = new ArrayList<>(store.members.values());
        near.sort(Comparator.comparingDouble(m -> Store.distanceKm(me.lat, me.lon, m.lat, m.lon)));
        for (Member m : near) {
            if (sent < 20 && m != me && !m.hidden && m.gender.equals(me.lookingGender) && !store.blockedEither(me.id, m.id)) {
                sendMail(me, m, "Flirtcast", message, r.base);
                sent++;
            }
        }
        return obj("approved", sent > 0, "message", sent > 0 ? "Your flirtcast was sent to " + sent + " members nearby"
                : "Nobody nearby to send your flirtcast to");
    }

    /** The remarketing banners' image: one pixel. */
    private static final byte[] BANNER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP438AAAAQBAYDFKhhdAAAAAElFTkSuQmCC");

    private JsonElement remarketing(Member me, Req r) {
        JsonArray placements = new JsonArray();
        // each placement is answered, paid member or not (the app asks for the left menu's only for paid members)
        String zone = r.p("zone");
        // an image banner: the app shows the <img> it finds in the html
        String html = "<html><body><img src=\"" + r.base + "/banners/upgrade.png\" alt=\"Become a Full Member\"></body></html>";
        // Every zone gets the same one-pixel banner. The height is always 100, the width comes
        // from the request (320 when absent), and the frequency is a fixed 3; only the payment
        // link's zone and the key differ.
        JsonObject raw = obj("url", store.paymentUrl(r.base, zone == null ? "remarketing" : zone), "type", "html",
                "width", r.p("width") == null ? "320" : r.p("width"), "height", "100", "key", zone);
        placements.add(obj("html", Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8)), "raw", raw));
        return obj("placements", placements, "frequency", 3);
    }

    private JsonElement updatePhone(Member me, Req r) {
        String phone = r.p("newPhone", "phone", "msisdn", "new");
        return setPhone(me, phone);
    }

    private JsonElement smsChat(Member me, Req r) {
        // No SMS is sent. An unpaid member gets code 402 (HTTP 200, because handle keeps only 401
        // and 503) with the payment link under description.paymentUrl, and no description field
        // named by the message.
        if (!me.paid) {
            JsonObject extra = new JsonObject();
            extra.add("paymentUrl", Store.strings(store.paymentUrl(r.base, "sms_chat")));
            throw new Fail(402, null, "SMS chat needs a paid service", null, extra);
        }
        // the paid member's latest SMS chat is now with that user
        me.smsChatWith = r.p("userId") == null ? null : other(r.p("userId")).id;
        return new JsonObject();
    }

    private JsonElement safeMode(Member me, Req r) {
        String mode = r.p("safeMode", "mode");
        if (!"off".equals(mode) && !"basic".equals(mode) && !"full".equals(mode)) {
            throw new Fail(400, "safeMode", "Unknown safe mode");
        }
        if (mode.equals("full") && !me.paid) {
            throw new Fail(402, "safeMode", "Full safe mode needs a Full Membership");
        }
        me.safeMode = mode;
        return new JsonObject();
    }

    private JsonElement billingHistory(Member me) {
        JsonArray subscriptions = new JsonArray();
        if (me.orderId != null) {
            // The product is always Full Membership. repeat_at is always one month after today's
            // date, computed on each call rather than stored.
            subscriptions.add(obj("order_to_repeat", me.orderId, "product", "Full Membership", "repeat_at",
                    LocalDate.now().plusMonths(1).toString(), "active", me.subscriptionActive));
        }
        JsonArray payments = new JsonArray();
        for (JsonObject p : me.payments) {
            payments.add(p);
        }
        return obj("paymentsHistory", payments, "paymentStatus", obj("type", me.paid ? "paid" : "free"),
                "subscriptions", subscriptions, "NeedCancelHelpBtn", me.subscriptionActive);
    }

    private JsonElement cancelInfo(Member me) {
        if (me.cancelCode == null) {
            me.cancelCode = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        }
        // The support phone number is a fixed value. The six-digit code (100000 to 999999) is made
        // once per member and kept until a cancel with that code succeeds.
        return obj("publicId", me.id, "phoneData", obj("code", me.cancelCode, "phoneNumber", "+1 555 0100"));
    }

    /** The cancel-subscription steps: always status success, the verdict inside data. */
    private JsonElement stopSubscription(Member me, Req r) {
        JsonObject d = r.json("data");
        if (d == null) {
            d = new JsonObject();
        }
        String password = str(d, "password", null);
        String stage = str(d, "stage", "");
        boolean visible = !me.hidden;
        if (me.password != null && !me.password.equals(password)) {
            return obj("isValid", false, "stage", stage, "error", "wrong-password");
        }
        if (stage.equals("checkPassword")) {
            return obj("isValid", true, "stage", me.cancelCode != null && me.subscriptionActive ? "enterCode" : "chooseOption",
                    "viaCode", me.email != null, "profileStatus", visible ? "visible" : "hidden");
        }
        if (stage.equals("checkEmail") || (d.has("email") && !d.has("code"))) {
            String email = str(d, "email", "");
            if (me.email == null || !me.email.equalsIgnoreCase(email)) {
                return obj("isValid", false, "stage", "checkEmail", "error", "wrong-email");
            }
            me.cancelCode = String.valueOf(100000 + new java.util.Random().nextInt(900000));
            // The code is not mailed; it is only printed on the server's console, and it replaces
            // any earlier code.
            System.out.println("[stand-in] cancel code for " + me.id + " sent to " + email + ": " + me.cancelCode);
            return obj("isValid", true, "stage", "enterCode", "viaCode", true);
        }
        if (stage.equals("checkCode") || d.has("code")) {
            String code = str(d, "code", "");
            if (me.cancelCode == null || !me.cancelCode.equals(code)) {
                return obj("isValid", false, "stage", "enterCode", "error", "not-correct-code");
            }
            me.subscriptionActive = false;
            me.cancelCode = null;
            return obj("isValid", true, "stage", "complete");
        }
        boolean takeOff = bool(d, "takeOffFromMail", "takeOffMail");
        boolean hide = bool(d, "hideProfile");
        if (takeOff && me.notifications == null) {
            notifications(me, new Req());
        }
        if (takeOff) {
            for (Map.Entry<String, JsonElement> e : me.notifications.getAsJsonObject("subscription").entrySet()) {
                e.getValue().getAsJsonObject().addProperty("email", false);
            }
        }
        if (d.has("hideProfile")) {
            me.hidden = hide;
        }
        return obj("isValid", true, "stage", "complete", "profileStatus", me.hidden ? "hidden" : "visible");
    }

    private static boolean bool(JsonObject d, String... keys) {
        for (String k : keys) {
            JsonElement e = d.get(k);
            if (e != null && e.isJsonPrimitive()) {
                String v = e.getAsString();
                return v.equals("true") || v.equals("1");
            }
        }
        return false;
    }

    private JsonElement contactUs(Req r) {
        String message = r.p("message");
        String category = r.p("categoryId");
        JsonObject categories = obj(
                "1", obj("title", "Technical problem", "message", "", "messageId", "", "subjects", obj(
                        "11", obj("title", "The app does not work", "message", "", "messageId", ""),
                        "12", obj("title", "Photos", "message", "", "messageId", ""))),
                "2", obj("title", "Billing", "message", "", "messageId", "", "subjects", obj(
                        "21", obj("title", "Membership", "message", "", "messageId", ""))),
                "3", obj("title", "Other", "message", "", "messageId", "", "subjects", obj(
                        "31", obj("title", "Feedback", "message", "", "messageId", ""))));
        if (message == null && category == null) {
            return obj("categoryId", "", "subjectId", "", "message", "", "categories", categories);
        }
        if (category == null || !categories.has(category)) {
            throw new Fail(400, "categoryId", "Please choose a category");
        }
        String subject = r.p("subjectId");
        if (subject == null || !categories.getAsJsonObject(category).getAsJsonObject("subjects").has(subject)) {
            throw new Fail(400, "subjectId", "Please choose a subject");
        }
        if (message == null || message.trim().isEmpty()) {
            throw new Fail(400, "message", "Message cannot be blank.");
        }
        // The categories and subjects are the fixed set above. A valid message is only kept in
        // store.records and is answered with status "send".
        record("contactUs", r);
        return obj("status", "send");
    }

    private JsonElement reportShow(Member me, Req r) {
        Member m = other(r.p("id", "userId"));
        JsonObject data = obj("cancelSuccess", false, "reportReasons", reasons());
        String[] report = store.reports.get(Store.key(me.id, m.id));
        if (report != null) {
            data.add("alreadyReported", obj("reasonId", report[0]));
            data.addProperty("chosenReasonId", Integer.parseInt(report[0]));
        }
        return data;
    }

    private static JsonObject reasons() {
        return obj("1", "Fake profile", "2", "Inappropriate photos", "3", "Spam or scam", "4", "Offensive behaviour",
                "7", "Other");
    }

    private JsonElement reportSend(Member me, Req r) {
        JsonObject d = r.json("data");
        if (d == null) {
            throw new Fail(400, "data", "Report data is missing");
        }
        Member m = other(str(d, "candidateId", null));
        String action = str(d, "action", "addUserComplaint");
        String key = Store.key(me.id, m.id);
        JsonObject data = obj("reportReasons", reasons());
        if (action.equals("cancelScammerCandidate")) {
            data.addProperty("cancelSuccess", store.reports.remove(key) != null);
            return data;
        }
        String reason = str(d, "reasonId", null);
        if (reason == null || !reasons().has(reason)) {
            throw new Fail(400, "reasonId", "Please choose a reason");
        }
        store.reports.put(key, new String[]{reason, str(d, "message", "")});
        data.add("alreadyReported", obj("reasonId", reason));
        data.addProperty("chosenReasonId", Integer.parseInt(reason));
        data.addProperty("cancelSuccess", false);
        return data;
    }
}
