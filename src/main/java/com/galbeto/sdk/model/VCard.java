package com.galbeto.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galbeto.sdk.util.GsonUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tn.phoenix.api.data.Awards;
import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.Profile;
import tn.phoenix.api.data.SafeModeSettings;
import tn.phoenix.api.data.SplitType;
import tn.phoenix.api.data.payment.BehaviourBannerData;

/**
 * A user's profile data.
 */
public class VCard implements Parcelable {

    /**
     * The platform a user was last online from.
     */
    public enum OnlinePlatform {
        WEB, WAP, ANDROID, IOS, FACEBOOK
    }

    private static final Type SPLITS_TYPE = new TypeToken<Map<SplitType, Integer>>() {
    }.getType();

    private String screenName;
    private String email;
    private int age;
    private long birthDate;
    private String city;
    private String country;
    private String countryCode;
    private String postcode;
    private String description;
    private Gender gender;
    private Gender targetGender;
    private Orientation orientation;
    private LatLng location;
    private float distance;
    private boolean online;
    private boolean recentlyOnline;
    private boolean isNew;
    private boolean hot;
    private boolean trusted;
    private boolean vipInSearch;
    private boolean winked;
    private boolean paid;
    private boolean isUserAdmin;
    /**
     * Nothing sets it from the server yet, so it stays WEB.
     */
    private OnlinePlatform onlinePlatform = OnlinePlatform.WEB;
    private Photo photo;
    private String photoUrl;
    private int photoCount;
    private ArrayList<GeneralProfileProperty> aboutProperties = new ArrayList<GeneralProfileProperty>();
    private String lookingForLocation;
    private SmsChatDataParcelable smsChatDataParcelable;

    // Server data beans; they travel through a Parcel as JSON.
    private Profile.LookingFor lookingFor;
    private Profile.ActivityCounters activityCounters;
    private Profile.ActivityHistory activityHistory;
    private tn.phoenix.api.data.User.Activity activity;
    private Profile.AskFor askFor;
    private Awards awards;
    private BehaviourBannerData behaviourBannerData;
    private SafeModeSettings safeModeSettings;
    private Map<SplitType, Integer> splits;

    public VCard() {
    }

    /**
     * Copies every field; the about-properties list is a new list of the same items.
     */
    public VCard(VCard other) {
        screenName = other.screenName;
        email = other.email;
        age = other.age;
        birthDate = other.birthDate;
        city = other.city;
        country = other.country;
        countryCode = other.countryCode;
        postcode = other.postcode;
        description = other.description;
        gender = other.gender;
        targetGender = other.targetGender;
        orientation = other.orientation;
        location = other.location;
        distance = other.distance;
        online = other.online;
        recentlyOnline = other.recentlyOnline;
        isNew = other.isNew;
        hot = other.hot;
        trusted = other.trusted;
        vipInSearch = other.vipInSearch;
        winked = other.winked;
        paid = other.paid;
        isUserAdmin = other.isUserAdmin;
        onlinePlatform = other.onlinePlatform;
        photo = other.photo;
        photoUrl = other.photoUrl;
        photoCount = other.photoCount;
        aboutProperties = new ArrayList<GeneralProfileProperty>(other.aboutProperties);
        lookingForLocation = other.lookingForLocation;
        smsChatDataParcelable = other.smsChatDataParcelable;
        lookingFor = other.lookingFor;
        activityCounters = other.activityCounters;
        activityHistory = other.activityHistory;
        activity = other.activity;
        askFor = other.askFor;
        awards = other.awards;
        behaviourBannerData = other.behaviourBannerData;
        safeModeSettings = other.safeModeSettings;
        splits = other.splits;
    }

    /**
     * City and country joined by a comma; either may be missing.
     */
    public String getLocationString() {
        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(city)) {
            result.append(city);
        }
        if (!TextUtils.isEmpty(country)) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(country);
        }
        return result.toString();
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public long getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(long birthDate) {
        this.birthDate = birthDate;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Gender getTargetGender() {
        return targetGender;
    }

    public void setTargetGender(Gender targetGender) {
        this.targetGender = targetGender;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isRecentlyOnline() {
        return recentlyOnline;
    }

    public void setRecentlyOnline(boolean recentlyOnline) {
        this.recentlyOnline = recentlyOnline;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public boolean isTrusted() {
        return trusted;
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    public boolean isVipInSearch() {
        return vipInSearch;
    }

    public void setVipInSearch(boolean vipInSearch) {
        this.vipInSearch = vipInSearch;
    }

    public boolean isWinked() {
        return winked;
    }

    public void setWinked(boolean winked) {
        this.winked = winked;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setIsUserAdmin(boolean isUserAdmin) {
        this.isUserAdmin = isUserAdmin;
    }

    public OnlinePlatform getOnlinePlatform() {
        return onlinePlatform;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public List<GeneralProfileProperty> getAboutProperties() {
        return aboutProperties;
    }

    public void setAboutProperties(ArrayList<GeneralProfileProperty> aboutProperties) {
        this.aboutProperties = aboutProperties == null ? new ArrayList<GeneralProfileProperty>() : aboutProperties;
    }

    public String getLookingForLocation() {
        return lookingForLocation;
    }

    public void setLookingForLocation(String lookingForLocation) {
        this.lookingForLocation = lookingForLocation;
    }

    public SmsChatDataParcelable getSmsChatDataParcelable() {
        return smsChatDataParcelable;
    }

    public void setSmsChatDataParcelable(SmsChatDataParcelable smsChatDataParcelable) {
        this.smsChatDataParcelable = smsChatDataParcelable;
    }

    public Profile.LookingFor getLookingFor() {
        return lookingFor;
    }

    public void setLookingFor(Profile.LookingFor lookingFor) {
        this.lookingFor = lookingFor;
    }

    public Profile.ActivityCounters getActivityCounters() {
        return activityCounters;
    }

    public void setActivityCounters(Profile.ActivityCounters activityCounters) {
        this.activityCounters = activityCounters;
    }

    public Profile.ActivityHistory getActivityHistory() {
        return activityHistory;
    }

    public void setActivityHistory(Profile.ActivityHistory activityHistory) {
        this.activityHistory = activityHistory;
    }

    public tn.phoenix.api.data.User.Activity getActivity() {
        return activity;
    }

    public void setActivity(tn.phoenix.api.data.User.Activity activity) {
        this.activity = activity;
    }

    public void setAskFor(Profile.AskFor askFor) {
        this.askFor = askFor;
    }

    public void setAwards(Awards awards) {
        this.awards = awards;
    }

    public void setBehaviourBannerData(BehaviourBannerData behaviourBannerData) {
        this.behaviourBannerData = behaviourBannerData;
    }

    public SafeModeSettings getSafeModeSettings() {
        return safeModeSettings;
    }

    public void setSafeModeSettings(SafeModeSettings safeModeSettings) {
        this.safeModeSettings = safeModeSettings;
    }

    public Map<SplitType, Integer> getSplits() {
        return splits;
    }

    public void setSplits(Map<SplitType, Integer> splits) {
        this.splits = splits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read order in VCard(Parcel) must match this write order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(screenName);
        dest.writeString(email);
        dest.writeInt(age);
        dest.writeLong(birthDate);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(countryCode);
        dest.writeString(postcode);
        dest.writeString(description);
        dest.writeString(gender == null ? null : gender.name());
        dest.writeString(targetGender == null ? null : targetGender.name());
        dest.writeString(orientation == null ? null : orientation.name());
        dest.writeInt(location == null ? 0 : 1);
        if (location != null) {
            dest.writeDouble(location.latitude);
            dest.writeDouble(location.longitude);
        }
        dest.writeFloat(distance);
        dest.writeBooleanArray(new boolean[] { online, recentlyOnline, isNew, hot, trusted, vipInSearch, winked,
                paid, isUserAdmin });
        dest.writeString(onlinePlatform == null ? null : onlinePlatform.name());
        dest.writeParcelable(photo, flags);
        dest.writeString(photoUrl);
        dest.writeInt(photoCount);
        dest.writeTypedList(aboutProperties);
        dest.writeString(lookingForLocation);
        dest.writeParcelable(smsChatDataParcelable, flags);
        writeJson(dest, lookingFor);
        writeJson(dest, activityCounters);
        writeJson(dest, activityHistory);
        writeJson(dest, activity);
        writeJson(dest, askFor);
        writeJson(dest, awards);
        writeJson(dest, behaviourBannerData);
        writeJson(dest, safeModeSettings);
        writeJson(dest, splits);
    }

    protected VCard(Parcel in) {
        screenName = in.readString();
        email = in.readString();
        age = in.readInt();
        birthDate = in.readLong();
        city = in.readString();
        country = in.readString();
        countryCode = in.readString();
        postcode = in.readString();
        description = in.readString();
        String name = in.readString();
        gender = name == null ? null : Gender.valueOf(name);
        name = in.readString();
        targetGender = name == null ? null : Gender.valueOf(name);
        name = in.readString();
        orientation = name == null ? null : Orientation.valueOf(name);
        if (in.readInt() == 1) {
            location = new LatLng(in.readDouble(), in.readDouble());
        }
        distance = in.readFloat();
        boolean[] flags = new boolean[9];
        in.readBooleanArray(flags);
        online = flags[0];
        recentlyOnline = flags[1];
        isNew = flags[2];
        hot = flags[3];
        trusted = flags[4];
        vipInSearch = flags[5];
        winked = flags[6];
        paid = flags[7];
        isUserAdmin = flags[8];
        name = in.readString();
        onlinePlatform = name == null ? null : OnlinePlatform.valueOf(name);
        photo = in.readParcelable(Photo.class.getClassLoader());
        photoUrl = in.readString();
        photoCount = in.readInt();
        aboutProperties = in.createTypedArrayList(GeneralProfileProperty.CREATOR);
        lookingForLocation = in.readString();
        smsChatDataParcelable = in.readParcelable(SmsChatDataParcelable.class.getClassLoader());
        lookingFor = readJson(in, Profile.LookingFor.class);
        activityCounters = readJson(in, Profile.ActivityCounters.class);
        activityHistory = readJson(in, Profile.ActivityHistory.class);
        activity = readJson(in, tn.phoenix.api.data.User.Activity.class);
        askFor = readJson(in, Profile.AskFor.class);
        awards = readJson(in, Awards.class);
        behaviourBannerData = readJson(in, BehaviourBannerData.class);
        safeModeSettings = readJson(in, SafeModeSettings.class);
        splits = readJson(in, SPLITS_TYPE);
    }

    private static void writeJson(Parcel dest, Object value) {
        dest.writeString(value == null ? null : GsonUtil.getGson().toJson(value));
    }

    private static <T> T readJson(Parcel in, Type type) {
        String json = in.readString();
        return json == null ? null : GsonUtil.getGson().<T>fromJson(json, type);
    }

    public static final Creator<VCard> CREATOR = new Creator<VCard>() {
        @Override
        public VCard createFromParcel(Parcel source) {
            return new VCard(source);
        }

        @Override
        public VCard[] newArray(int size) {
            return new VCard[size];
        }
    };
}
