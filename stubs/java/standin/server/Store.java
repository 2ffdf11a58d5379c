/*
 * STAND-IN (stubs/): in-memory state of the replacement for the app's backend server, which cannot
 * be had here. Worked out from the app's callers (see the notes on the API); not the real service.
 * Holds accounts, tokens, photos, mail, winks/views/favourites/blocks, likes, the feed, chat rooms
 * and settings, and builds the JSON views of them that the app's Gson classes read.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    static final long MINUTE = 60_000L;
    static final long DAY = 24 * 60 * MINUTE;

    /** Mails an unpaid member may send, and read of those received, before the upgrade is asked for. */
    static final int FREE_MAILS = 3;

    /** Zones of the payment-zone graph request, each answered with a payment page while unpaid. */
    static final String[] ZONES = {"mysettings_upstatus", "sidebar_communbanner", "userprofile_communbanner",
            "userprofile_bigphoto", "userprofile_morephoto", "userprofile_lookingfor", "userprofile_uptoread",
            "userprofile_uptowrite", "safe_mode_full", "search", "who_liked_me", "like_or_not", "full_member",
            "top_in_like_gallery", "special_delivery", "disable_adds", "show_sexy_photos"};

    /** Property keys of a profile, as the app's Profile class names them. */
    static final String[] PROPERTY_KEYS = {"education", "income", "sexual_orientation", "marital_status",
            "children", "living", "race", "religion", "height", "weight", "build", "hair_color", "eye_color",
            "tattoo", "pierced", "smoke", "drink"};

    static final class City {
        final String name;
        final String country;
        final double lat;
        final double lon;

        City(String name, String country, double lat, double lon) {
            this.name = name;
            this.country = country;
            this.lat = lat;
            this.lon = lon;
        }
    }

    static final Map<String, String> COUNTRIES = new LinkedHashMap<>();
    static final List<City> CITIES = new ArrayList<>();

    static {
        COUNTRIES.put("US", "United States");
        COUNTRIES.put("GB", "United Kingdom");
        COUNTRIES.put("DE", "Germany");
        COUNTRIES.put("FR", "France");
        COUNTRIES.put("CA", "Canada");
        COUNTRIES.put("AU", "Australia");
        Object[][] c = {{"New York", "US", 40.71, -74.01}, {"Los Angeles", "US", 34.05, -118.24},
                {"Chicago", "US", 41.88, -87.63}, {"Houston", "US", 29.76, -95.37}, {"Miami", "US", 25.76, -80.19},
                {"Newark", "US", 40.74, -74.17}, {"Trenton", "US", 40.22, -74.76}, {"London", "GB", 51.51, -0.13},
                {"Manchester", "GB", 53.48, -2.24},
                {"Birmingham", "GB", 52.49, -1.89}, {"Berlin", "DE", 52.52, 13.40}, {"Hamburg", "DE", 53.55, 9.99},
                {"Munich", "DE", 48.14, 11.58}, {"Paris", "FR", 48.86, 2.35}, {"Lyon", "FR", 45.76, 4.84},
                {"Marseille", "FR", 43.30, 5.37}, {"Toronto", "CA", 43.65, -79.38}, {"Montreal", "CA", 45.50, -73.57},
                {"Sydney", "AU", -33.87, 151.21}, {"Melbourne", "AU", -37.81, 144.96}};
        for (Object[] r : c) {
            CITIES.add(new City((String) r[0], (String) r[1], (Double) r[2], (Double) r[3]));
        }
    }

    static final class Member {
        String id;
        String email;
        String phone;
        String password;
        String login;
        String gender = "male";
        LocalDate birthday;
        String lookingGender = "female";
        int ageFrom = 18;
        int ageTo = 50;
        int distance = 100;
        String country = "US";
        String city = "New York";
        double lat = 40.71;
        double lon = -74.01;
        String description = "";
        String descriptionLookingFor = "";
        String chatUpLine = "";
        String orientation = "hetero";
        final Map<String, String> properties = new HashMap<>();
        final List<String> photoIds = new ArrayList<>();
        String primaryPhotoId;
        long created;
        long lastSeen;
        boolean paid;
        /** The member the latest SMS chat was started with. */
        String smsChatWith;
        boolean funnelDone;
        boolean hidden;
        String safeMode = "off";
        String socialId;
        String pushRegistrationId;
        String cancelCode;
        boolean subscriptionActive;
        JsonObject notifications;
        final List<JsonObject> payments = new ArrayList<>();
        String orderId;

        int age() {
            return birthday == null ? 0 : Period.between(birthday, LocalDate.now()).getYears();
        }
    }

    static final class PhotoRec {
        String id;
        String owner;
        byte[] bytes;
        String contentType;
        JsonObject coords;
        String level = "0";
        /** The Facebook photo it was imported from, or null. */
        String fbId;
    }

    static final class Mail {
        String id;
        String from;
        String to;
        String subject;
        String body;
        long time;
        boolean read;
        boolean deletedByFrom;
        boolean deletedByTo;
    }

    /** A wink, profile view, favourite or photo request from one member to another. */
    static final class Act {
        String kind;
        String from;
        String to;
        long time;
        boolean isNew = true;
    }

    static final class Reaction {
        String user;
        long time;
        String text;
        boolean isNew = true;
    }

    static final class FeedEvent {
        String id;
        String owner;
        String type;
        long time;
        JsonElement attached;
        final List<Reaction> likes = new ArrayList<>();
        final List<Reaction> pins = new ArrayList<>();
        final List<Reaction> comments = new ArrayList<>();
    }

    static final class Room {
        String rid;
        String title;
        final Set<String> members = new LinkedHashSet<>();
        final List<JsonObject> history = new ArrayList<>();
    }

    private long nextId;
    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, String> accessTokens = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, PhotoRec> photos = new HashMap<>();
    final List<Mail> mails = new ArrayList<>();
    final List<Act> acts = new ArrayList<>();
    final Set<String> favourites = new HashSet<>();
    final Set<String> blocks = new HashSet<>();
    final Set<String> skips = new HashSet<>();
    final Map<String, Long> likes = new LinkedHashMap<>();
    final List<FeedEvent> feed = new ArrayList<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<String, String[]> reports = new HashMap<>();
    final List<JsonObject> records = new ArrayList<>();
    final Map<String, Integer> openSockets = new HashMap<>();
    int minAppVersion;
    boolean maintenance;

    Store() {
        reset();
    }

    void reset() {
        nextId = 1000;
        members.clear();
        accessTokens.clear();
        refreshTokens.clear();
        photos.clear();
        mails.clear();
        acts.clear();
        favourites.clear();
        blocks.clear();
        skips.clear();
        likes.clear();
        feed.clear();
        rooms.clear();
        reports.clear();
        records.clear();
        openSockets.clear();
        minAppVersion = 0;
        maintenance = false;
        String[] titles = {"Lobby", "Flirt corner", "Night owls"};
        for (String title : titles) {
            Room room = new Room();
            room.rid = "room" + newId();
            room.title = title;
            rooms.put(room.rid, room);
        }
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String key(String a, String b) {
        return a + ">" + b;
    }

    // ---------------------------------------------------------------- accounts and tokens

    Member findAccount(String account) {
        if (account == null || account.trim().isEmpty()) {
            return null;
        }
        String a = account.trim();
        for (Member m : members.values()) {
            if (a.equalsIgnoreCase(m.email) || a.equals(m.phone) || a.equalsIgnoreCase(m.login)) {
                return m;
            }
        }
        return null;
    }

    boolean loginTaken(String login, Member except) {
        for (Member m : members.values()) {
            if (m != except && login.equalsIgnoreCase(m.login)) {
                return true;
            }
        }
        return false;
    }

    JsonObject issueTokens(Member m) {
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, m.id);
        refreshTokens.put(refresh, m.id);
        JsonObject auth = new JsonObject();
        auth.addProperty("access_token", access);
        auth.addProperty("refresh_token", refresh);
        auth.addProperty("token_type", "bearer");
        auth.addProperty("is_confirmed", true);
        auth.addProperty("isFunnelCompleted", m.funnelDone);
        return auth;
    }

    Member byAccessToken(String token) {
        String id = token == null ? null : accessTokens.get(token);
        return id == null ? null : members.get(id);
    }

    Member byRefreshToken(String token) {
        String id = token == null ? null : refreshTokens.get(token);
        return id == null ? null : members.get(id);
    }

    // ---------------------------------------------------------------- relations

    boolean blockedEither(String a, String b) {
        return blocks.contains(key(a, b)) || blocks.contains(key(b, a));
    }

    boolean isOnline(Member m) {
        Integer open = openSockets.get(m.id);
        return (open != null && open > 0) || System.currentTimeMillis() - m.lastSeen < 5 * MINUTE;
    }

    boolean hasConversation(String a, String b) {
        for (Mail mail : mails) {
            if ((a.equals(mail.from) && b.equals(mail.to) && !mail.deletedByFrom)
                    || (b.equals(mail.from) && a.equals(mail.to) && !mail.deletedByTo)) {
                return true;
            }
        }
        return false;
    }

    boolean hasAct(String kind, String from, String to) {
        for (Act act : acts) {
            if (act.kind.equals(kind) && act.from.equals(from) && act.to.equals(to)) {
                return true;
            }
        }
        return false;
    }

    Act addAct(String kind, String from, String to) {
        Act act = new Act();
        act.kind = kind;
        act.from = from;
        act.to = to;
        act.time = System.currentTimeMillis();
        acts.add(act);
        return act;
    }

    JsonObject counters(Member me) {
        int mail = 0;
        for (Mail m : mails) {
            if (me.id.equals(m.to) && !m.read && !m.deletedByTo && !blockedEither(m.from, m.to)) {
                mail++;
            }
        }
        int wink = 0;
        int view = 0;
        int favourite = 0;
        for (Act act : acts) {
            if (act.to.equals(me.id) && act.isNew && !blockedEither(act.from, act.to)) {
                if ("wink".equals(act.kind)) {
                    wink++;
                } else if ("view".equals(act.kind)) {
                    view++;
                } else if ("favourite".equals(act.kind)) {
                    favourite++;
                }
            }
        }
        int newsFeed = 0;
        for (FeedEvent e : feed) {
            if (e.owner.equals(me.id)) {
                for (Reaction r : e.likes) {
                    newsFeed += r.isNew ? 1 : 0;
                }
                for (Reaction r : e.pins) {
                    newsFeed += r.isNew ? 1 : 0;
                }
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("favourite", favourite);
        c.addProperty("mail", mail);
        c.addProperty("news_feed", newsFeed);
        c.addProperty("view", view);
        c.addProperty("wink", wink);
        return c;
    }

    // ---------------------------------------------------------------- places

    static City findCity(String location, String country) {
        if (location == null || location.trim().isEmpty()) {
            return null;
        }
        String name = location.split(",")[0].trim();
        for (City c : CITIES) {
            if (c.name.equalsIgnoreCase(name) && (country == null || country.isEmpty() || c.country.equalsIgnoreCase(country))) {
                return c;
            }
        }
        for (City c : CITIES) {
            if (c.name.equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }

    static String countryCode(String country) {
        if (country == null || country.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, String> e : COUNTRIES.entrySet()) {
            if (e.getKey().equalsIgnoreCase(country) || e.getValue().equalsIgnoreCase(country)) {
                return e.getKey();
            }
        }
        return null;
    }

    static void place(Member m, String location, String country) {
        String code = countryCode(country);
        City c = findCity(location, code);
        if (c == null && code != null) {
            for (City city : CITIES) {
                if (city.country.equals(code)) {
                    c = city;
                    break;
                }
            }
        }
        if (c != null) {
            m.city = c.name;
            m.country = c.country;
            m.lat = c.lat;
            m.lon = c.lon;
        } else if (location != null && !location.trim().isEmpty()) {
            m.city = location.split(",")[0].trim();
        }
    }

    static float distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (float) (6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    static String activityTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(millis));
    }

    // ---------------------------------------------------------------- JSON views

    String photoUrl(String base, String photoId) {
        return base + "/photos/" + photoId + ".jpg";
    }

    String primaryUrl(String base, Member m) {
        return m.primaryPhotoId == null ? "" : photoUrl(base, m.primaryPhotoId);
    }

    JsonObject photoJson(String base, PhotoRec p, Member owner) {
        JsonObject o = new JsonObject();
        String url = photoUrl(base, p.id);
        o.addProperty("id", p.id);
        o.addProperty("avatar", url);
        o.addProperty("normal", url);
        o.addProperty("downsize", url);
        o.addProperty("is_primary", p.id.equals(owner.primaryPhotoId) ? 1 : 0);
        JsonObject attributes = new JsonObject();
        attributes.addProperty("level", p.level);
        o.add("attributes", attributes);
        if (p.coords != null) {
            o.add("coords", p.coords);
        }
        return o;
    }

    JsonArray photosJson(String base, Member m) {
        JsonArray a = new JsonArray();
        for (String id : m.photoIds) {
            a.add(photoJson(base, photos.get(id), m));
        }
        return a;
    }

    static JsonObject button(boolean activated) {
        JsonObject b = new JsonObject();
        b.addProperty("activated", activated);
        return b;
    }

    JsonObject buttons(Member viewer, Member m) {
        JsonObject b = new JsonObject();
        b.add("wink", button(viewer != null && hasAct("wink", viewer.id, m.id)));
        b.add("favorite", button(viewer != null && favourites.contains(key(viewer.id, m.id))));
        b.add("message", button(viewer != null && hasConversation(viewer.id, m.id)));
        return b;
    }

    /** A member as a list entry (search, activities, messenger, feed). */
    JsonObject userJson(String base, Member viewer, Member m) {
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("login", m.login);
        o.addProperty("age", m.age());
        o.addProperty("gender", m.gender);
        o.addProperty("about", m.description);
        JsonObject photosObj = new JsonObject();
        photosObj.addProperty("count", m.photoIds.size());
        photosObj.addProperty("has", m.primaryPhotoId != null);
        photosObj.addProperty("url", primaryUrl(base, m));
        o.add("photos", photosObj);
        JsonObject statuses = new JsonObject();
        statuses.addProperty("newStatus", now - m.created < 7 * DAY);
        statuses.addProperty("onlineStatus", isOnline(m));
        statuses.addProperty("recentlyOnlineStatus", now - m.lastSeen < DAY);
        statuses.addProperty("firstLoginStatus", false);
        o.add("statuses", statuses);
        JsonObject geo = new JsonObject();
        geo.addProperty("city", m.city);
        geo.addProperty("country", COUNTRIES.containsKey(m.country) ? COUNTRIES.get(m.country) : m.country);
        geo.addProperty("distanceToMe", viewer == null ? 0 : distanceKm(viewer.lat, viewer.lon, m.lat, m.lon));
        geo.addProperty("latitude", m.lat);
        geo.addProperty("longitude", m.lon);
        o.add("geo", geo);
        o.add("buttons", buttons(viewer, m));
        o.add("marks", new JsonObject());
        o.addProperty("blockedUser", viewer != null && blocks.contains(key(viewer.id, m.id)));
        o.addProperty("askForPhotoFlag", viewer != null && hasAct("askForPhoto", viewer.id, m.id));
        o.addProperty("trusted", false);
        return o;
    }

    JsonObject userWithActivity(String base, Member viewer, Member m, String type, String action, long time, boolean isNew) {
        JsonObject o = userJson(base, viewer, m);
        JsonObject activity = new JsonObject();
        activity.addProperty("type", type);
        activity.addProperty("action", action);
        activity.addProperty("time", activityTime(time));
        activity.addProperty("isNew", isNew);
        o.add("activity", activity);
        return o;
    }

    /** The shape of the like-or-not, matches and who-liked-me users. */
    JsonObject galleryUser(String base, Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("name", m.login);
        o.addProperty("age", m.age());
        o.addProperty("country", COUNTRIES.containsKey(m.country) ? COUNTRIES.get(m.country) : m.country);
        o.addProperty("city", m.city);
        o.addProperty("gender", m.gender);
        o.addProperty("photo", primaryUrl(base, m));
        o.add("photos", photosJson(base, m));
        return o;
    }

    static JsonObject propertyJson(String key, String id) {
        JsonObject o = new JsonObject();
        String title = Dictionaries.title(key, id);
        o.addProperty(id, title == null ? id : title);
        return o;
    }

    /** A member's profile as seen by viewer (own when viewer is m). */
    JsonObject profileJson(String base, Member viewer, Member m) {
        boolean own = viewer == m;
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("login", m.login);
        if (own) {
            o.addProperty("email", m.email == null ? "" : m.email);
        }
        o.addProperty("age", m.age());
        o.addProperty("gender_key", m.gender);
        if (m.birthday != null) {
            o.addProperty("birthday", m.birthday.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        }
        o.addProperty("chat_up_line", m.chatUpLine);
        o.addProperty("is_active", m.hidden ? "0" : "1");
        o.addProperty("description", m.description);
        o.addProperty("description_looking_for", m.descriptionLookingFor);
        o.add("sexual_orientation", propertyJson("sexual_orientation", m.orientation));
        for (String key : PROPERTY_KEYS) {
            // a property not given goes with an empty id, as the app reads every one of them
            if (!key.equals("sexual_orientation")) {
                o.add(key, propertyJson(key, m.properties.containsKey(key) ? m.properties.get(key) : ""));
            }
        }
        if (m.primaryPhotoId != null) {
            JsonObject primary = new JsonObject();
            primary.addProperty("url", primaryUrl(base, m));
            primary.addProperty("normal", primaryUrl(base, m));
            primary.addProperty("size", photos.get(m.primaryPhotoId).bytes.length);
            o.add("primary", primary);
        }
        o.add("photos", photosJson(base, m));
        o.addProperty("photo_count", m.photoIds.size());
        JsonObject status = new JsonObject();
        status.addProperty("online_status", isOnline(m));
        status.addProperty("online_status_updated", m.lastSeen);
        status.addProperty("recently-online_status", now - m.lastSeen < DAY ? "recently" : "");
        o.add("user_status", status);
        JsonObject looking = new JsonObject();
        looking.addProperty("age_from", m.ageFrom);
        looking.addProperty("age_to", m.ageTo);
        looking.addProperty("location", m.city);
        looking.addProperty("country", m.country);
        looking.addProperty("gender", m.lookingGender);
        looking.addProperty("distance", m.distance);
        o.add("looking", looking);
        JsonObject geo = new JsonObject();
        geo.addProperty("longitude", m.lon);
        geo.addProperty("latitude", m.lat);
        geo.addProperty("country_code", m.country);
        geo.addProperty("country", COUNTRIES.containsKey(m.country) ? COUNTRIES.get(m.country) : m.country);
        geo.addProperty("city", m.city);
        geo.addProperty("distance_to_me", distanceKm(viewer.lat, viewer.lon, m.lat, m.lon));
        o.add("geo", geo);
        if (own) {
            o.add("activity_counters", counters(m));
        }
        JsonObject awards = new JsonObject();
        awards.addProperty("photosUploaded", !m.photoIds.isEmpty());
        awards.addProperty("fbLogin", m.socialId != null && m.socialId.startsWith("fb:"));
        awards.addProperty("googleLogin", m.socialId != null && m.socialId.startsWith("gplus:"));
        o.add("awards", awards);
        o.addProperty("trusted", false);
        o.addProperty("blockedUser", !own && blockedEither(viewer.id, m.id));
        o.addProperty("reportedByUser", reports.containsKey(key(m.id, viewer.id)));
        o.addProperty("reportedUser", reports.containsKey(key(viewer.id, m.id)));
        o.addProperty("isUserAdmin", false);
        o.add("buttons", buttons(viewer, m));
        JsonObject sms = new JsonObject();
        // SMS chat is offered with another member who has a phone number
        sms.addProperty("isSmsChatAvailable", !own && m.phone != null);
        sms.addProperty("isOneClickAvailable", false);
        sms.addProperty("latestCommunicationId", viewer.smsChatWith);
        sms.addProperty("toUserId", m.id);
        sms.addProperty("login", m.login);
        sms.addProperty("city", m.city);
        sms.addProperty("photoUrl", primaryUrl(base, m));
        o.add("smsChatData", sms);
        JsonObject safe = new JsonObject();
        safe.addProperty("available", true);
        safe.addProperty("mode", m.safeMode);
        o.add("safeMode", safe);
        JsonObject askFor = new JsonObject();
        askFor.addProperty("photoFlag", m.primaryPhotoId != null);
        o.add("askFor", askFor);
        o.add("splits", new JsonObject());
        return o;
    }

    /** behaviour_banner: every zone points at the payment page while the member is unpaid. */
    JsonObject zones(String base, Member m) {
        JsonObject o = new JsonObject();
        if (m.paid) {
            return o;
        }
        for (String zone : ZONES) {
            JsonObject banner = new JsonObject();
            banner.addProperty("html", "<b>Upgrade to Full Membership</b>");
            banner.addProperty("action", base + "/pay/membership?zone=" + zone + "&userId=");
            o.add(zone, banner);
        }
        return o;
    }

    String paymentUrl(String base, String zone) {
        return base + "/pay/membership?zone=" + zone + "&userId=";
    }

    // ---------------------------------------------------------------- feed

    FeedEvent addEvent(Member owner, String type, JsonElement attached) {
        FeedEvent e = new FeedEvent();
        e.id = newId();
        e.owner = owner.id;
        e.type = type;
        e.time = System.currentTimeMillis();
        e.attached = attached;
        feed.add(e);
        return e;
    }

    FeedEvent findEvent(String id) {
        for (FeedEvent e : feed) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }

    static boolean reacted(List<Reaction> list, String user) {
        for (Reaction r : list) {
            if (r.user.equals(user)) {
                return true;
            }
        }
        return false;
    }

    static void unreact(List<Reaction> list, String user) {
        list.removeIf(r -> r.user.equals(user));
    }

    JsonObject feedCounters(FeedEvent e) {
        JsonObject c = new JsonObject();
        c.addProperty("countLikes", e.likes.size());
        c.addProperty("countPins", e.pins.size());
        c.addProperty("countComments", e.comments.size());
        return c;
    }

    JsonObject feedActivity(String base, Member viewer, FeedEvent e) {
        JsonObject event = new JsonObject();
        event.addProperty("id", e.id);
        event.addProperty("typeId", e.type);
        event.addProperty("dateCreate", e.time);
        event.addProperty("countLikes", e.likes.size());
        event.addProperty("countPins", e.pins.size());
        event.addProperty("countComments", e.comments.size());
        event.addProperty("isLiked", reacted(e.likes, viewer.id));
        event.addProperty("isPinned", reacted(e.pins, viewer.id));
        if (e.attached != null) {
            event.add("attached", e.attached);
        }
        JsonObject o = new JsonObject();
        o.add("user", userJson(base, viewer, members.get(e.owner)));
        o.add("event", event);
        return o;
    }

    JsonObject reactionJson(String base, Member viewer, Reaction r, boolean comment) {
        JsonObject o = new JsonObject();
        o.add("user", userJson(base, viewer, members.get(r.user)));
        o.addProperty("dateCreate", r.time);
        if (comment) {
            o.addProperty("comment", r.text);
        } else {
            o.addProperty("isNew", r.isNew);
        }
        return o;
    }

    /** The profile property dictionaries: key to (id to title). */
    static final class Dictionaries {
        static final Map<String, Map<String, String>> FIELDS = new LinkedHashMap<>();

        static {
            add("gender", "1", "Male", "2", "Female");
            add("sexual_orientation", "hetero", "Straight", "homo", "Gay", "bi", "Bisexual", "not_say", "Prefer not to say");
            add("education", "1", "High school", "2", "College", "3", "University", "4", "Postgraduate");
            add("income", "1", "Low", "2", "Average", "3", "High");
            add("marital_status", "1", "Single", "2", "Divorced", "3", "Widowed", "4", "Separated");
            add("children", "1", "None", "2", "Yes, living with me", "3", "Yes, not living with me");
            add("living", "1", "Alone", "2", "With roommates", "3", "With family");
            add("race", "1", "Asian", "2", "Black", "3", "Hispanic", "4", "White", "5", "Mixed", "6", "Other");
            add("religion", "1", "Christian", "2", "Muslim", "3", "Jewish", "4", "Buddhist", "5", "Hindu", "6", "None", "7", "Other");
            add("height", "1", "Under 160 cm", "2", "160-170 cm", "3", "170-180 cm", "4", "180-190 cm", "5", "Over 190 cm");
            add("weight", "1", "Under 50 kg", "2", "50-65 kg", "3", "65-80 kg", "4", "80-95 kg", "5", "Over 95 kg");
            add("build", "1", "Slim", "2", "Athletic", "3", "Average", "4", "Curvy", "5", "Large");
            add("hair_color", "1", "Black", "2", "Brown", "3", "Blond", "4", "Red", "5", "Grey", "6", "Other");
            add("eye_color", "1", "Brown", "2", "Blue", "3", "Green", "4", "Grey", "5", "Other");
            add("tattoo", "1", "No", "2", "Yes");
            add("pierced", "1", "No", "2", "Yes");
            add("smoke", "1", "No", "2", "Occasionally", "3", "Yes");
            add("drink", "1", "No", "2", "Socially", "3", "Often");
            add("naughty_mode", "0", "Not naughty", "1", "Flirty", "2", "Naughty");
            add("photoLevel", "0", "Normal", "1", "Sexy", "2", "Hard");
        }

        private static void add(String key, String... pairs) {
            Map<String, String> values = new LinkedHashMap<>();
            for (int i = 0; i < pairs.length; i += 2) {
                values.put(pairs[i], pairs[i + 1]);
            }
            FIELDS.put(key, values);
        }

        static String title(String key, String id) {
            Map<String, String> values = FIELDS.get(key);
            return values == null ? null : values.get(id);
        }

        static String[] labels(String key) {
            return FIELDS.get(key).values().toArray(new String[0]);
        }

        static JsonObject json() {
            JsonObject fields = new JsonObject();
            for (Map.Entry<String, Map<String, String>> e : FIELDS.entrySet()) {
                JsonObject values = new JsonObject();
                for (Map.Entry<String, String> v : e.getValue().entrySet()) {
                    values.addProperty(v.getKey(), v.getValue());
                }
                fields.add(e.getKey(), values);
            }
            JsonObject countries = new JsonObject();
            for (Map.Entry<String, String> c : COUNTRIES.entrySet()) {
                countries.addProperty(c.getKey(), c.getValue());
            }
            JsonObject o = new JsonObject();
            o.add("available_countries", countries);
            o.add("fields", fields);
            return o;
        }
    }

    static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(new JsonPrimitive(v));
        }
        return a;
    }
}
