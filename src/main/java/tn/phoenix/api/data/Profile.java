/*
 * Holds a user profile as mapped by Gson from the server's JSON, with @SerializedName linking
 * snake-case keys such as gender_key or user_status to the Java fields. Most fields are plain
 * values read through getters and filled by setters. Country, city and country code live instead
 * in the ProfileGeo object, which the delegating setters and getCountryCode reach through geo.
 * Nested classes model the primary photo, the search criteria, activity counters and history, and
 * a photo prompt flag, each parsed from its own JSON object inside the profile.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import tn.phoenix.api.data.payment.BehaviourBannerData;

public class Profile {

    @Expose
    private AnalyticsData analyticsData;

    @Expose
    private String id;

    /**
     * Read from the JSON key primary and kept apart from the photos list; setPrimaryPhoto replaces
     * it without touching photos.
     */
    @Expose
    private PrimaryPhoto primary;

    @Expose
    private String login;

    @Expose
    private String email;

    /**
     * These two fields keep the JSON's snake case, so their getters and setters carry the
     * underscore too, as in getFirst_name.
     */
    @Expose
    private String first_name;

    @Expose
    private String last_name;

    /**
     * A plain int, so an absent age reads as 0 rather than null.
     */
    @Expose
    private int age;

    /**
     * Read from gender_key; null when the key is absent.
     */
    @Expose
    @SerializedName("gender_key")
    private Gender gender;

    @Expose
    private Date birthday;

    @Expose
    @SerializedName("chat_up_line")
    private String chatUpLine;

    /**
     * Kept as the raw string from is_active, not parsed to a boolean.
     */
    @Expose
    @SerializedName("is_active")
    private String isActive;

    @Expose
    private String description;

    @Expose
    @SerializedName("description_looking_for")
    private String descriptionLookingFor;

    @SerializedName("registered_time")
    private String registeredTime;

    @Expose
    @SerializedName("birth_time")
    private String birthTime;

    /**
     * Each profile attribute from education down to drink is a Property object, and each is null
     * when its key is absent.
     */
    @Expose
    private Property education;

    @Expose
    private Property income;

    @Expose
    @SerializedName("sexual_orientation")
    private Property sexualOrientation;

    @Expose
    @SerializedName("marital_status")
    private Property maritalStatus;

    @Expose
    private Property children;

    @Expose
    private Property living;

    @Expose
    private Property race;

    @Expose
    private Property religion;

    @Expose
    private Property height;

    @Expose
    private Property weight;

    @Expose
    private Property build;

    @Expose
    @SerializedName("hair_color")
    private Property hairColor;

    @Expose
    @SerializedName("eye_color")
    private Property eyeColor;

    @Expose
    private Property tattoo;

    @Expose
    private Property pierced;

    @Expose
    private Property smoke;

    @Expose
    private Property drink;

    private String postcode;

    @Expose
    private List<Photo> photos;

    @Expose
    @SerializedName("user_status")
    private ProfileStatus status;

    /**
     * Taken from photo_count as sent, not derived from the size of photos, so the two can differ.
     */
    @Expose
    @SerializedName("photo_count")
    private int photoCount;

    /**
     * Starts as an empty LookingFor, so a profile built with the no-arg constructor returns an
     * object here. The JSON key is looking.
     */
    @Expose
    @SerializedName("looking")
    private LookingFor lookingFor = new LookingFor();

    /**
     * messages and geo also start non-null. getCountryCode and the country, city and country-code
     * setters all dereference geo, so they need it to stay non-null after any setGeo call.
     */
    @Expose
    private List<MailMessage> messages = new ArrayList<>();

    @Expose
    private ProfileGeo geo = new ProfileGeo();

    @Expose
    @SerializedName("activity_counters")
    private ActivityCounters activityCounters;

    @Expose
    @SerializedName("activity_history")
    private ActivityHistory activityHistory;

    @Expose
    private Awards awards;

    /**
     * These flags are primitives, so each defaults to false when the JSON omits it.
     */
    @Expose
    private boolean trusted;

    @Expose
    private boolean blockedUser;

    @Expose
    private boolean reportedByUser;

    @Expose
    private boolean reportedUser;

    @Expose
    private boolean isUserAdmin;

    @Expose
    @SerializedName("user_attributes_dictionaries")
    private ProfilePropertyDictionaries dictionaries;

    /**
     * Gson builds this map with SplitType enum keys, each paired with an Integer; the map is null
     * when the key is absent.
     */
    @Expose
    private Map<SplitType, Integer> splits;

    /**
     * The field keeps the JSON name behaviour_banner, while its getter is getBehaviourBanner.
     */
    @Expose
    private BehaviourBannerData behaviour_banner;

    @Expose
    private SmsChatData smsChatData;

    @Expose
    private Buttons buttons;

    @Expose
    private SafeModeSettings safeMode;

    /**
     * Returns null when the JSON carried no askFor object.
     */
    public AskFor getAskFor() {
        return askFor;
    }

    @Expose
    private AskFor askFor;

    /**
     * A non-static inner class holding one flag, read from the key photoFlag inside askFor. The
     * flag is false when the key is absent.
     */
    public class AskFor {
        @Expose
        @SerializedName("photoFlag")
        private boolean primaryPhotoExists;

        public boolean isPrimaryPhotoExists() {
            return primaryPhotoExists;
        }
    }

    /**
     * Per-kind counters from activity_counters. They are primitives, so each absent counter reads
     * as 0.
     */
    public class ActivityCounters {
        @Expose
        public int favourite;
        @Expose
        public int mail;
        @Expose
        public int news_feed;
        @Expose
        public int view;
        @Expose
        public int wink;

    }

    /**
     * Wraps the activity entries under list together with a total. Only the list has a getter, and
     * it returns null when list is absent.
     */
    public class ActivityHistory {
        @Expose
        private List<ActivityHistoryItem> list;

        public class ActivityHistoryItem {
            @Expose
            public String action;
            @Expose
            public String time;
            @Expose
            public boolean lastActivity;
            /**
             * isNew comes through as an int, not a boolean like lastActivity beside it.
             */
            @Expose
            public int isNew;
            @Expose
            public String type;
        }

        @Expose
        private int total;

        public List<ActivityHistoryItem> getList() {
            return this.list;
        }
    }

    public String getId() {
        return id;
    }

    public PrimaryPhoto getPrimaryPhoto() {
        return primary;
    }

    public String getLogin() {
        return login;
    }

    public String getEmail() {
        return email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public int getAge() {
        return age;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getChatUpLine() {
        return chatUpLine;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionLookingFor() {
        return descriptionLookingFor;
    }

    public String getRegisteredTime() {
        return registeredTime;
    }

    public String getBirthTime() {
        return birthTime;
    }

    public Property getSexualOrientation() {
        return sexualOrientation;
    }

    public Property getMaritalStatus() {
        return maritalStatus;
    }

    public Property getChildren() {
        return children;
    }

    public Property getLiving() {
        return living;
    }

    public Property getRace() {
        return race;
    }

    public Property getReligion() {
        return religion;
    }

    public Property getHeight() {
        return height;
    }

    public Property getWeight() {
        return weight;
    }

    public Property getBuild() {
        return build;
    }

    public Property getHairColor() {
        return hairColor;
    }

    public Property getEyeColor() {
        return eyeColor;
    }

    public Property getTattoo() {
        return tattoo;
    }

    public Property getPierced() {
        return pierced;
    }

    public Property getSmoke() {
        return smoke;
    }

    public Property getDrink() {
        return drink;
    }

    public Property getEducation() {
        return education;
    }

    public Property getIncome() {
        return income;
    }

    /**
     * Reads through geo, so the code comes from the ProfileGeo object, not from a field of the
     * profile.
     */
    public String getCountryCode() {
        return geo.getCountryCode();
    }

    public LookingFor getLookingFor() {
        return lookingFor;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public ProfileGeo getGeo() {
        return geo;
    }

    public List<MailMessage> getMessages() {
        return messages;
    }

    public Gender getGender() {
        return gender;
    }

    public ProfileStatus getStatus() {
        return status;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public ProfilePropertyDictionaries getDictionaries() {
        return dictionaries;
    }

    public SmsChatData getSmsChatData() {
        return smsChatData;
    }

    public void setDictionaries(ProfilePropertyDictionaries dictionaries) {
        this.dictionaries = dictionaries;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrimaryPhoto(final PrimaryPhoto primaryPhoto) {
        primary = primaryPhoto;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setChatUpLine(String chatUpLine) {
        this.chatUpLine = chatUpLine;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionLookingFor(String descriptionLookingFor) {
        this.descriptionLookingFor = descriptionLookingFor;
    }

    public void setRegisteredTime(String registeredTime) {
        this.registeredTime = registeredTime;
    }

    public void setBirthTime(String birthTime) {
        this.birthTime = birthTime;
    }

    public void setSexualOrientation(Property sexualOrientation) {
        this.sexualOrientation = sexualOrientation;
    }

    public void setMaritalStatus(Property maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setChildren(Property children) {
        this.children = children;
    }

    public void setLiving(Property living) {
        this.living = living;
    }

    public void setRace(Property race) {
        this.race = race;
    }

    public void setReligion(Property religion) {
        this.religion = religion;
    }

    public void setHeight(Property height) {
        this.height = height;
    }

    public void setWeight(Property weight) {
        this.weight = weight;
    }

    public void setBuild(Property build) {
        this.build = build;
    }

    public void setHairColor(Property hairColor) {
        this.hairColor = hairColor;
    }

    public void setEyeColor(Property eyeColor) {
        this.eyeColor = eyeColor;
    }

    public void setTattoo(Property tattoo) {
        this.tattoo = tattoo;
    }

    public void setPierced(Property pierced) {
        this.pierced = pierced;
    }

    public void setSmoke(Property smoke) {
        this.smoke = smoke;
    }

    public void setDrink(Property drink) {
        this.drink = drink;
    }

    public void setEducation(Property education) {
        this.education = education;
    }

    public void setIncome(Property income) {
        this.income = income;
    }

    /**
     * Country, city and country code are stored on geo rather than on the profile; each of these
     * three setters writes through to the current ProfileGeo.
     */
    public void setCountry(String country) {
        geo.setCountry(country);
    }

    public void setCity(String city) {
        geo.setCity(city);
    }

    public void setCountryCode(String countryCode) {
        geo.setCountryCode(countryCode);
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    /**
     * Replaces the whole criteria object. The default empty LookingFor is dropped, and passing
     * null makes getLookingFor return null.
     */
    public void setLookingFor(LookingFor lookingFor) {
        this.lookingFor = lookingFor;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public void setGeo(ProfileGeo geo) {
        this.geo = geo;
    }

    public void setMessages(List<MailMessage> messages) {
        this.messages = messages;
    }

    public void setStatus(ProfileStatus status) {
        this.status = status;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public void setSmsChatData(SmsChatData smsChatData) {
        this.smsChatData = smsChatData;
    }

    public boolean isReportedUser() {
        return reportedUser;
    }

    public boolean isReportedByUser() {
        return reportedByUser;
    }

    public boolean isUserAdmin() {
        return isUserAdmin;
    }

    public ActivityCounters getActivityCounters() {
        return this.activityCounters;
    }

    public void setActivityCounters(ActivityCounters activityCounters) {
        this.activityCounters = activityCounters;
    }

    public ActivityHistory getActivityHistory() {
        return this.activityHistory;
    }

    public void setActivityHistory(ActivityHistory activityHistory) {
        this.activityHistory = activityHistory;
    }

    public boolean isBlockedUser() {
        return blockedUser;
    }

    public BehaviourBannerData getBehaviourBanner() {
        return behaviour_banner;
    }

    public Awards getAwards() {
        return awards;
    }

    public Map<SplitType, Integer> getSplits() {
        return splits;
    }

    public boolean isTrusted() {
        return trusted;
    }

    public SafeModeSettings getSafeModeSettings() {
        return safeMode;
    }

    public Buttons getButtons() {
        return buttons;
    }

    public AnalyticsData getAnalyticsData() {
        return analyticsData;
    }

    /**
     * Static nested, so it can be created without a Profile instance, unlike AskFor,
     * ActivityCounters and ActivityHistory. It holds its own url, normal and size instead of
     * reusing Photo.
     */
    public static class PrimaryPhoto {

        @Expose
        private int size;

        @Expose
        private String normal;

        @Expose
        private String url;

        @Expose
        private PhotoAttributes attributes;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setNormal(String normal) {
            this.normal = normal;
        }

        public String getUrl() {
            return url;
        }

        public int getSize() {
            return size;
        }

        public String getNormal() {
            return normal;
        }
    }

    /**
     * Search criteria from the looking JSON object. The age bounds come from age_from and age_to,
     * and both default to 0 when absent.
     */
    public static class LookingFor {

        @Expose
        @SerializedName("age_from")
        private int ageFrom;

        @Expose
        @SerializedName("age_to")
        private int ageTo;

        @Expose
        private String location;

        @Expose
        private String country;

        @Expose
        private Gender gender;

        /**
         * naughty_mode arrives as a Property, like race and religion, rather than as a boolean.
         */
        @Expose
        @SerializedName("naughty_mode")
        private Property naughtyMode;

        @Expose
        private Property race;

        @Expose
        private Property religion;

        /**
         * A primitive int, so an absent distance reads as 0.
         */
        @Expose
        private int distance;

        public void setGender(Gender gender) {
            this.gender = gender;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setNaughtyMode(Property naughtyMode) {
            this.naughtyMode = naughtyMode;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setAgeTo(int ageTo) {
            this.ageTo = ageTo;
        }

        public void setAgeFrom(int ageFrom) {
            this.ageFrom = ageFrom;
        }

        public void setRace(Property race) {
            this.race = race;
        }

        public void setReligion(Property religion) {
            this.religion = religion;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public Gender getGender() {
            return gender;
        }

        public String getCountry() {
            return country;
        }

        public Property getNaughtyMode() {
            return naughtyMode;
        }

        public String getLocation() {
            return location;
        }

        public int getAgeTo() {
            return ageTo;
        }

        public int getAgeFrom() {
            return ageFrom;
        }

        public Property getRace() {
            return race;
        }

        public Property getReligion() {
            return religion;
        }

        public int getDistance() {
            return distance;
        }
    }

   }
