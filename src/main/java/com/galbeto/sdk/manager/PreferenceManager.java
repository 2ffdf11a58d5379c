/*
 * Persists app settings and per-user state as key/value pairs through the inherited storeValue and
 * get*Value methods, and serializes search filters, registration form data and notification
 * subscriptions field by field into them. Most keys are made per-user by prefixing them with the
 * stored current user id, so setCurrentUserId must be called before per-user values are read or
 * written, or they land under another user's prefix. Other keys, such as install tracking, login
 * credentials and reminder indexes, are shared by every user on the device. Search defaults that
 * are not stored are filled in from the current user's profile and the search manager's age range.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.model.RegistrationData;
import com.galbeto.sdk.model.SearchData;
import com.galbeto.sdk.model.User;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import tn.phoenix.api.GsonConfig;
import tn.phoenix.api.data.notification.NotificationSubscriptionsData;

/**
 * Singleton wrapper over the inherited storage; the boolean last argument of storeValue and the
 * matching getters is true only for credential-like keys such as screenname, login, password,
 * referrer and auth tokens, so any new key must use the same flag on both write and read.
 */
public class PreferenceManager extends PreferenceHelper {

    private final String APP_WAS_CRASHED = "app_was_crashed";
    private final String BANNER_SHOW_TIME = "banner_show_time_";
    private final String GCM_TOKEN = "gcm_token";
    private final String NOTIFICATION_SUBSCRIPTIONS_DATA = "notification_subscriptions_data";
    private final String LOGIN_INDEX = "login_index";
    private final String RATE_APP_ACCEPTED = "rate_app_accepted";
    private final String SENT_TO_NOT_HOT_MESSAGES_COUNT = "sent_to_not_hot_messages_count";
    private final String LOGIN_INDEX_FOR_FIRST_TO_BE_READ = "login_index_for_first_to_be_read";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    protected static PreferenceManager instance;

    private Context context;

    /**
     * The first caller's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static PreferenceManager getInstance(Context context) {
        if (instance == null)
            instance = new PreferenceManager(context);
        return instance;
    }

    /**
     * The context is kept so later calls can cast its application context to DatingApplication for
     * the user, search and network managers.
     */
    protected PreferenceManager(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Increments the device-wide registration counter and records the time of this registration as
     * epoch milliseconds from System.currentTimeMillis.
     */
    public void incRegistrationsCount() {
        int count = getRegistrationsCount();
        storeValue("registrations_count", count + 1, false);
        storeValue("last_registration_time", System.currentTimeMillis(), false);
    }
    
    public void resetRegistrationsCount() {
        storeValue("registrations_count", 0, false);
    }

    public int getRegistrationsCount() {
        return getIntValue("registrations_count", false);
    }

    public long getLastRegistrationTime() {
        return getLongValue("last_registration_time", false);
    }

    // Prefixes the key with the current user id so the value is kept per user.
    protected String getUserRelatedKey(String key) {
        // If no user id is stored and getCurrentUserId returns null, Java string concatenation
        // produces the prefix "null", so such values are shared under that prefix until a user id
        // is set.
        return getCurrentUserId() + key;
    }

    public LoginData getLoginData() {
        return new LoginData(getSavedScreenname(), getLogin(), getSavedPassword());
    }

    /**
     * Only non-empty parts overwrite stored values, so a partial LoginData keeps earlier ones; the
     * wrapper's login goes to the "screenname" key and emailOrPhone to the "login" key, and
     * emailOrPhone is written whenever it is non-null, even if empty.
     */
    public void setLoginData(LoginData loginWrapper) {
        if (!TextUtils.isEmpty(loginWrapper.getLogin()))
            setScreenname(loginWrapper.getLogin());
        if (loginWrapper.getEmailOrPhone() != null)
            setLogin(loginWrapper.getEmailOrPhone());
        if (!TextUtils.isEmpty(loginWrapper.getPassword()))
            setPassword(loginWrapper.getPassword());
    }

    public String getSavedScreenname() {
        return getStringValue("screenname", true);
    }

    public String getLogin() {
        return getStringValue("login", true);
    }

    public void setScreenname(String screenname) {
        storeValue("screenname", screenname, true);
    }

    public void setLogin(String login) {
        storeValue("login", login, true);
    }

    public String getSavedPassword() {
        return getStringValue("password", true);
    }

    public void setPassword(String password) {
        storeValue("password", password, true);
    }
    
    public String getCurrentUserId() {
        return getStringValue("current_user_id", false);
    }

    public void setCurrentUserId(String id) {
        storeValue("current_user_id", id, false);
    }

    public long getRegistrationTime() {
        // Read from the same per-user key that setRegistrationTime writes, so the result depends
        // on the current user id at call time.
        return getLongValue(getUserRelatedKey("REG_TIME"), false);
    }

    public void setRegistrationTime() {
        storeValue(getUserRelatedKey("REG_TIME"), System.currentTimeMillis(), false);
    }

    /**
     * A null argument stores nothing; getGender must be non-null here because its index is stored
     * directly.
     */
    public void setSearchPreferences(SearchData searchData) {
        if (searchData == null)
            return;

        storeValue(getUserRelatedKey("search_gender"), searchData.getGender().getIndex(), false);
        storeValue(getUserRelatedKey("search_start_age"), searchData.getStartAge(), false);
        storeValue(getUserRelatedKey("search_end_age"), searchData.getEndAge(), false);
        storeValue(getUserRelatedKey("search_location"), searchData.getLocation(), false);
        storeValue(getUserRelatedKey("search_country"), searchData.getCountry(), false);
        storeValue(getUserRelatedKey("search_online"), searchData.isOnline(), false);
        storeValue(getUserRelatedKey("search_only_new"), searchData.isOnlyNew(), false);
        storeValue(getUserRelatedKey("search_all"), searchData.isSearchAll(), false);
        storeValue(getUserRelatedKey("search_distance"), searchData.getDistance(), false);

        // The advanced map is wrapped so Gson writes it as the "params" field, which getSearchData
        // reads back through the same wrapper class.
        AdvancedSearchWrapper advancedParams = new AdvancedSearchWrapper(searchData.getAdvancedParams());
        storeValue(getUserRelatedKey("search_advanced"), new Gson().toJson(advancedParams).toString(), false);
    }

    /**
     * Looks up the current user so unset filters can fall back to that user's profile values.
     */
    public SearchData getSearchPreferences() {
        DatingApplication application = (DatingApplication) context.getApplicationContext();
        User currentUser = application.getUserManager().getCurrentUser();
        SearchData searchData = getSearchData(currentUser);

        return searchData;
    }

    /**
     * Builds a SearchData from stored values and fills each unset field with a default taken from
     * the user profile or the search manager.
     */
    private SearchData getSearchData(User currentUser) {
        SearchData searchData = new SearchData();

        Gender gender = null;
        int genderIndex = getIntValue(getUserRelatedKey("search_gender"), false);
        try {
            // An index that valueOfIndex rejects, such as a missing value, falls back to the
            // user's target gender when the profile is loaded.
            gender = Gender.valueOfIndex(genderIndex);
        } catch (IllegalArgumentException e) {
            if (!isUserDataEmpty(currentUser)) {
                gender = currentUser.getVCard().getTargetGender();
            }
        }
        // Final fallback when neither the stored index nor the profile gives a gender.
        if (gender == null) {
           gender = Gender.FEMALE;
        }
        searchData.setGender(gender);

        DatingApplication application = (DatingApplication) context.getApplicationContext();
        int startAge = getIntValue(getUserRelatedKey("search_start_age"), false);
        // Zero means unset: a stored start age of 0 becomes the search manager's minimum age in
        // range, while any non-zero value is used as is.
        if (startAge == 0) {
            startAge = application.getSearchManager().getMinAgeInRange();
        }
        searchData.setStartAge(startAge);

        int endAge = getIntValue(getUserRelatedKey("search_end_age"), false);
        // Same rule for the upper bound, which takes the maximum age in range when 0 is stored.
        if (endAge == 0) {
            endAge = application.getSearchManager().getMaxAgeInRange();
        }
        searchData.setEndAge(endAge);

        int distance = getIntValue(getUserRelatedKey("search_distance"), false);
        searchData.setDistance(distance);

        String location = getStringValue(getUserRelatedKey("search_location"), false, "");
        // An empty stored location is replaced by the profile's looking-for location, but only
        // when the user and their vCard exist; otherwise it stays empty.
        if (TextUtils.isEmpty(location) && !isUserDataEmpty(currentUser)) {
            location = currentUser.getVCard().getLookingForLocation();
        }
        searchData.setLocation(location);

        String country = getStringValue(getUserRelatedKey("search_country"), false, "");
        if(TextUtils.isEmpty(country) && !isUserDataEmpty(currentUser)) {
            country  = currentUser.getVCard().getCountry();
        }
        searchData.setCountry(country);

        boolean online = getBooleanValue(getUserRelatedKey("search_online"), false);
        searchData.setOnline(online);

        boolean onlyNew = getBooleanValue(getUserRelatedKey("search_only_new"), false);
        searchData.setOnlyNew(onlyNew);

        boolean searchAll = getBooleanValue(getUserRelatedKey("search_all"), true);
        searchData.setSearchAll(searchAll);

        String advancedParamsString = getStringValue(getUserRelatedKey("search_advanced"), false);
        // Gson returns null for a null input string, so when nothing was saved the check below
        // leaves the advanced params SearchData already has.
        AdvancedSearchWrapper advancedParams = new Gson().fromJson(advancedParamsString, AdvancedSearchWrapper.class);
        if (advancedParams != null) {
            searchData.setAdvancedParams(advancedParams.params);
        }

        return searchData;
    }

    /**
     * True when there is no user or the user has no vCard, which guards every profile fallback
     * above.
     */
    private boolean isUserDataEmpty(User user) {
        return (user == null || user.getVCard() == null);
    }

    /**
     * Rebuilds registration form data from per-user keys; for both genders an index of 0 is
     * treated as not saved and leaves the field unset.
     */
    public RegistrationData getRegistrationPreferences() {
        RegistrationData regisrationData = new RegistrationData();

        int genderIndex = getIntValue(getUserRelatedKey("reg_gender"), false);
        if (genderIndex != 0) {
            Gender gender = Gender.valueOfIndex(genderIndex);
            regisrationData.setGender(gender);
        }

        int genderTargetIndex = getIntValue(getUserRelatedKey("reg_target_gender"), false);
        if (genderTargetIndex != 0) {
            Gender genderTarget = Gender.valueOfIndex(genderTargetIndex);
            regisrationData.setTargetGender(genderTarget);
        }

        String email = getStringValue(getUserRelatedKey("reg_email"), false);
        regisrationData.setEmail(email);

        String phone = getStringValue(getUserRelatedKey("reg_phone"), false);
        regisrationData.setPhone(phone);

        String birthday = getStringValue(getUserRelatedKey("reg_birthday"), false);
        if (birthday != null) {
            regisrationData.setBirthdayTime(Long.valueOf(birthday));
        }

        String location = getStringValue(getUserRelatedKey("reg_location"), false);
        regisrationData.setLocation(location);

        String password = getStringValue(getUserRelatedKey("reg_password"), true);
        regisrationData.setPassword(password);

        String optional = getStringValue(getUserRelatedKey("reg_optional_field"), false);
        regisrationData.setOptionalField(optional);

        // The msisdn key is not user-prefixed, so it is shared across users, unlike the other
        // registration fields.
        String msisdn = getStringValue("reg_msisdn", false);
        regisrationData.setMsisdn(msisdn);

        String screenName = getStringValue(getUserRelatedKey("reg_screenname"), false);
        regisrationData.setScreenName(screenName);

        return regisrationData;
    }

    /**
     * A null argument stores nothing; nullable fields are written only when non-null, so a partial
     * RegistrationData keeps earlier stored values for them, while birthday and password are
     * always written.
     */
    public void setRegisterPreferences(RegistrationData registrationData) {
        if (registrationData == null)
            return;
        if (registrationData.getGender() != null)
            storeValue(getUserRelatedKey("reg_gender"), registrationData.getGender().getIndex(), false);
        if (registrationData.getTargetGender() != null)
            storeValue(getUserRelatedKey("reg_target_gender"), registrationData.getTargetGender().getIndex(), false);
        if (registrationData.getEmail() != null)
            storeValue(getUserRelatedKey("reg_email"), registrationData.getEmail(), false);
        if (registrationData.getPhone() != null)
            storeValue(getUserRelatedKey("reg_phone"), registrationData.getPhone(), false);
        storeValue(getUserRelatedKey("reg_birthday"), registrationData.getBirthdayTime(), false);
        if (registrationData.getLocation() != null)
            storeValue(getUserRelatedKey("reg_location"), registrationData.getLocation(), false);
        storeValue(getUserRelatedKey("reg_password"), registrationData.getPassword(), true);
        if (registrationData.getOptionalField() != null)
            storeValue(getUserRelatedKey("reg_optional_field"), registrationData.getOptionalField(), false);
        if (registrationData.getScreenName() != null)
            storeValue(getUserRelatedKey("reg_screenname"), registrationData.getScreenName(), false);
        // Written only when non-empty and under a device-wide key, matching the read in
        // getRegistrationPreferences.
        if (!TextUtils.isEmpty(registrationData.getMsisdn()))
            storeValue("reg_msisdn", registrationData.getMsisdn(), false);

    }
    public String getKeyReferrer() {
        return getStringValue("install_referrer", true);
    }

    public void setKeyReferrer(String referrer) {
        storeValue("install_referrer", referrer, true);
    }

    public boolean getIsAppturboUser() {
        return getBooleanValue(getUserRelatedKey("APP_TURBO_REFERRER"), false);
    }

    /**
     * Only ever sets the per-user flag to true; no method here clears it.
     */
    public void setIsAppturboUser() {
        storeValue(getUserRelatedKey("APP_TURBO_REFERRER"), true, false);
    }

    public void setInstallWithoutReferrerTracked(boolean value) {
        storeValue("install_without_referrer_tracked", value, false);
    }

    public boolean isInstallWithoutReferrerTracked() {
        return getBooleanValue("install_without_referrer_tracked", false);
    }

    public void setInstallTracked(boolean value) {
        storeValue("install_tracked", value, false);
    }

    public boolean isInstallTracked() {
        return getBooleanValue("install_tracked", false);
    }

    /**
     * Three-argument boolean read, unlike most flags here, which use the two-argument form.
     */
    public boolean getFirstRun(){
        return getBooleanValue("first_run", false, true);
    }

    public void setFirstRun(boolean isFirstRun){
        storeValue("first_run", isFirstRun, false);
    }

    public void setFlirtBombSendTime(long sendTime) {
        storeValue(getUserRelatedKey("flirtbomb_send_time"), sendTime, false);
    }

    public long getFlirtBombSendTime() {
        return getLongValue(getUserRelatedKey("flirtbomb_send_time"), false);
    }

    public boolean isAppWasCrashed(){
        return getBooleanValue(APP_WAS_CRASHED, false);
    }

    public void setAppWasCrashed(boolean status){
        storeValue(APP_WAS_CRASHED, status, false);
    }

    public void setFirstSearchPerformed(boolean firstSearchPerformed) {
        storeValue(getUserRelatedKey("first_search_performed"), firstSearchPerformed, false);
    }

    public boolean isFirstSearchPerformed() {
        return getBooleanValue(getUserRelatedKey("first_search_performed"), false);
    }

    /**
     * The key ends with the app version code, so after the version code changes this reads a new
     * key and finds no token until setGCMToken stores one for that version.
     */
    public String getGCMToken() {
        DatingApplication application = (DatingApplication) context.getApplicationContext();
        return getStringValue(GCM_TOKEN + application.getNetworkManager().getAppVersionCode(), false);
    }

    public void setGCMToken(String token) {
        DatingApplication application = (DatingApplication) context.getApplicationContext();
        storeValue(GCM_TOKEN + application.getNetworkManager().getAppVersionCode(), token, false);
    }

    /**
     * Read-modify-write: stores the current per-user value plus one.
     */
    public void incMailSessionId() {
        int sessionId = getMailSessionId();
        storeValue(getUserRelatedKey("mail_session_id"), sessionId + 1, false);
    }

    public int getMailSessionId() {
        return getIntValue(getUserRelatedKey("mail_session_id"), false);
    }

    /**
     * Per-user flag written by setUserInfoNeedToConfirm, read with the same three-argument boolean
     * form as the other confirmation-style flags.
     */
    public boolean isUserInfoNeedToConfirm() {
        return getBooleanValue(getUserRelatedKey("user_info_need_to_confirm"), false, false);
    }

    public void setUserInfoNeedToConfirm(boolean status) {
        storeValue(getUserRelatedKey("user_info_need_to_confirm"), status, false);
    }

    /**
     * Device-wide rather than per-user, so the flag is seen after switching users.
     */
    public boolean isNewRegistration() {
        return getBooleanValue("is_new_registration", false, false);
    }

    public void setIsNewRegistration(boolean status) {
        storeValue("is_new_registration", status, false);
    }

    public boolean isContactsWereSent() {
        return getBooleanValue(getUserRelatedKey("contacts_were_sent"), false, false);
    }

    /**
     * Like setIsAppturboUser, this only ever sets the per-user flag to true.
     */
    public void setContactsWereSent() {
        storeValue(getUserRelatedKey("contacts_were_sent"), true, false);
    }

    public void setGooglePlusAuthToken(String authToken) {
        storeValue("google_plus_auth_token", authToken, true);
    }

    public String getGooglePlusAuthToken() {
        return getStringValue("google_plus_auth_token", true);
    }

    /**
     * Returns null when nothing is stored for the current user; otherwise parses the JSON with the
     * shared Gson configuration used by setNotificationSubscriptionData.
     */
    public NotificationSubscriptionsData getNotificationSubscriptionData() {
        String savedDataString =
                getStringValue(getUserRelatedKey(NOTIFICATION_SUBSCRIPTIONS_DATA), false);
        NotificationSubscriptionsData result = null;
        if(savedDataString != null) {
            result = GsonConfig.getDefault()
                    .fromJson(savedDataString, NotificationSubscriptionsData.class);
        }

        return result;
    }

    public void setNotificationSubscriptionData(NotificationSubscriptionsData data) {
        // Serialized with the same GsonConfig default instance the getter parses with, so field
        // naming stays consistent between the two.
        String dataToSave = GsonConfig.getDefault().toJson(data);
        storeValue(getUserRelatedKey(NOTIFICATION_SUBSCRIPTIONS_DATA), dataToSave, false);
    }

    /**
     * Each call adds one to the current user's stored banner count.
     */
    public void incLeftMenuBannerShowCounter(){
        int counter = getLeftMenuBannerShowCounter();
        storeValue(getUserRelatedKey("left_menu_banner_show_counter"), counter + 1, false);
    }

    public int getLeftMenuBannerShowCounter(){
        return getIntValue(getUserRelatedKey("left_menu_banner_show_counter"), false);
    }

    /**
     * Per-user, unlike the registration and login remind indexes below, which are shared by all
     * users on the device.
     */
    public int getLoginIndex() {
        return getIntValue(getUserRelatedKey(LOGIN_INDEX), false);
    }

    public void setLoginIndex(int newIndex) {
        storeValue(getUserRelatedKey(LOGIN_INDEX), newIndex, false);
    }

    public int getRegistrationRemindIndex() {
        return getIntValue("registration_remind_index", false);
    }

    public void setRegistrationRemindIndex(int index) {
        storeValue("registration_remind_index", index, false);
    }

    public int getLoginRemindIndex() {
        return getIntValue("login_remind_index", false);
    }

    public void setLoginRemindIndex(int index) {
        storeValue("login_remind_index", index, false);
    }

    public int getSentMessageCount(){
        return getIntValue(getUserRelatedKey(SENT_TO_NOT_HOT_MESSAGES_COUNT), false);
    }

    /**
     * Increments the same per-user key that getSentMessageCount reads.
     */
    public void incSentToNotHotMessageCount() {
        int messagesCount = getSentMessageCount();
        storeValue(getUserRelatedKey(SENT_TO_NOT_HOT_MESSAGES_COUNT), messagesCount + 1, false);
    }
    
    /**
     * One-way per-user flag; nothing here resets it.
     */
    public void setRateAppAccepted() {
        storeValue(getUserRelatedKey(RATE_APP_ACCEPTED), true, false);
    }

    public boolean isRateAppAccepted() {
        return getBooleanValue(getUserRelatedKey(RATE_APP_ACCEPTED), false, false);
    }

    /**
     * Kept separately from the plain login index, under its own per-user key.
     */
    public int getLoginIndexWithFirstToBeReadFeature() {
        return getIntValue(getUserRelatedKey(LOGIN_INDEX_FOR_FIRST_TO_BE_READ), false);
    }

    public void setLoginIndexWithFirstToBeReadFeature(int loginIndex) {
        storeValue(getUserRelatedKey(LOGIN_INDEX_FOR_FIRST_TO_BE_READ), loginIndex, false);
    }
    
    /**
     * JSON holder for the advanced search map; its field name "params" is the key written by
     * setSearchPreferences and read back in getSearchData.
     */
    private class AdvancedSearchWrapper {
        Map<String, Map<String, String>> params = new HashMap<String, Map<String, String>>();

        /**
         * The constructor argument replaces the empty map from the field initializer, so params
         * may be null if the caller passes null.
         */
        public AdvancedSearchWrapper(Map<String, Map<String, String>> params) {
            this.params = params;
        }
    }

}
