/*
 * A user as listed in search and activity responses, parsed by Gson into the nested parts Photos,
 * Statuses, Geo, Marks and Activity, plus identity fields and flags. Primitive fields fall back to
 * false or 0 when the response omits them. Nested objects stay null instead, so callers must
 * null-check getPhotos(), getGeo() and the others before use. setActivityHistory and
 * Activity.setIsNew are the only mutators, and both change state after parsing.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {
    @Expose
    private String id;
    @Expose
    private String login;
    @Expose
    private int age;
    @Expose
    private Gender gender;
    @Expose
    private String about;
    @Expose
    private Photos photos;
    @Expose
    private Statuses statuses;
    @Expose
    private Geo geo;
    @Expose
    private Buttons buttons;
    @Expose
    private Marks marks;
    @Expose
    private Activity activity;
    /**
     * Uses the ActivityHistory type nested in Profile, read from the key activity_history.
     */
    @Expose
    @SerializedName("activity_history")
    private Profile.ActivityHistory activityHistory;
    @Expose
    private boolean blockedUser;
    @Expose
    private boolean askForPhotoFlag;
    @Expose
    private boolean trusted;

    public String getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public int getAge() {
        return age;
    }

    public Gender getGender() {
        return gender;
    }

    public String getAbout() {
        return about;
    }

    public Photos getPhotos() {
        return photos;
    }

    public Statuses getStatuses() {
        return statuses;
    }

    public Geo getGeo() {
        return geo;
    }

    public Buttons getButtons() {
        return buttons;
    }

    public Marks getMarks() {
        return marks;
    }

    public Activity getActivity() {
        return activity;
    }

    public Profile.ActivityHistory getActivityHistory() {
        return activityHistory;
    }

    public void setActivityHistory(Profile.ActivityHistory activityHistory) {
        this.activityHistory = activityHistory;
    }

    public boolean isBlockedUser() {
        return blockedUser;
    }

    public boolean isAskForPhotoFlag() {
        return askForPhotoFlag;
    }

    public boolean isTrusted() {
        return trusted;
    }

    /**
     * The JSON key url fills primaryPhotoUrl. has and count arrive as separate server values, and
     * this class does not check them against each other.
     */
    public static class Photos {
        @Expose
        private int count;
        @Expose
        private boolean has;
        @Expose
        @SerializedName("url")
        private String primaryPhotoUrl;

        public boolean has() {
            return has;
        }

        public int getCount() {
            return count;
        }

        public String getPrimaryPhotoUrl() {
            return primaryPhotoUrl;
        }
    }

    /**
     * Four independent flags. A missing key reads as false, so absence cannot be told apart from
     * an explicit false.
     */
    public static class Statuses {
        @Expose
        private boolean newStatus;
        @Expose
        private boolean onlineStatus;
        @Expose
        private boolean recentlyOnlineStatus;
        @Expose
        private boolean firstLoginStatus;

        public boolean isOnlineStatus() {
            return onlineStatus;
        }

        public boolean isRecentlyOnlineStatus() {
            return recentlyOnlineStatus;
        }

        public boolean isNewStatus() {
            return newStatus;
        }

        public boolean isFirstLoginStatus() {
            return firstLoginStatus;
        }
    }

    /**
     * Has no fields, so Gson turns any JSON object under such a key into a bare instance. Only
     * whether the value is null tells whether the key was present.
     */
    public static class MarkData {
    }

    /**
     * All numeric fields default to 0 when absent, so a latitude and longitude of 0.0 cannot be
     * told apart from a missing position.
     */
    public static class Geo {
        @Expose
        private String city;
        @Expose
        private String country;
        @Expose
        private float distanceToMe;
        @Expose
        private double latitude;
        @Expose
        private double longitude;

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public float getDistanceToMe() {
            return distanceToMe;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public static class Marks {
        @Expose
        @SerializedName("free_communication")
        private FreeCommunication freeCommunication;
        @Expose
        @SerializedName("highlight_profile")
        private boolean highlightProfile;
        /**
         * Read from the camel-case key hotUser, unlike the snake_case keys beside it.
         */
        @Expose
        private MarkData hotUser;
        @Expose
        @SerializedName("top_in_search")
        private MarkData topInSearch;

        public FreeCommunication getFreeCommunication() {
            return freeCommunication;
        }

        public boolean isHighlightProfile() {
            return highlightProfile;
        }

        public MarkData getHotUser() {
            return hotUser;
        }

        public MarkData getTopInSearch() {
            return topInSearch;
        }

        /**
         * A show flag with a title and an upgradeUrl, the latter read from the key upgradeUrl as
         * spelled.
         */
        public static class FreeCommunication {
            @Expose
            private boolean show;
            @Expose
            private String title;
            @Expose
            private String upgradeUrl;

            public boolean isShow() {
                return show;
            }

            public String getTitle() {
                return title;
            }

            public String getUpgradeUrl() {
                return upgradeUrl;
            }
        }
    }

    /**
     * type gives the direction and action the kind of event, while time and activityType stay raw
     * strings. A type or action string not listed in the enums leaves that field null.
     */
    public static class Activity {
        @Expose
        private Type type;
        @Expose
        private String time;
        @Expose
        private Action action;
        @Expose
        private String activityType;
        /**
         * Read from the key isNew. setIsNew changes it only on this object, not on the server.
         */
        @Expose
        private boolean isNew;

        public Type getType() {
            return type;
        }

        public String getTime() {
            return time;
        }

        public Action getAction() {
            return action;
        }

        public String getActivityType() {
            return activityType;
        }

        public boolean isNew() {
            return isNew;
        }

        public void setIsNew(boolean isNew) {
            this.isNew = isNew;
        }

        public enum Type {
            @SerializedName("incoming") INCOMING, @SerializedName("outgoing") OUTGOING
        }

        public enum Action {
            @SerializedName("favourite") FAVOURITE, @SerializedName("wink") WINK,
            @SerializedName("view") VIEW, @SerializedName("mail") MAIL,
            /**
             * The key askForRequests maps to ASK_FOR.
             */
            @SerializedName("askForRequests") ASK_FOR
        }
    }

}
