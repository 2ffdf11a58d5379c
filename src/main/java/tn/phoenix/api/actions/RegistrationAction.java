/*
 * Builds one registration request from whichever constructor was used. Each constructor fills only
 * its own fields and leaves the rest null, and onRequestCreate skips every null or empty string,
 * so a Facebook or Google+ sign-up sends just its token plus any extras. Orientation can come only
 * through its setter, which must run before the request is built.
 */
package tn.phoenix.api.actions;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.Gender;

/**
 * Creates an account: from the registration form, from a Facebook token, or from a Google+ token
 * (with the birthday and gender when Google+ gave none). Only the fields given are sent.
 */
public class RegistrationAction extends AuthAction {

    private String login;
    private String password;
    private String optionalField;
    private String birthday;
    private Gender gender;
    private String location;
    private String screenName;
    private String msisdn;
    private String orientation;
    private String fbToken;
    private long fbTokenExpires;
    private String gplusToken;

    /**
     * birthday must not be null, because SimpleDateFormat.format reads it at once and throws
     * otherwise.
     */
    public RegistrationAction(String login, String password, String optionalField, Date birthday,
                              Gender gender, String location, String screenName, String msisdn) {
        this.login = login;
        this.password = password;
        this.optionalField = optionalField;
        // Locale.US keeps the digits and separators the same whatever the device locale, giving
        // the year, then the month and the day padded to two digits, joined by hyphens.
        this.birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthday);
        this.gender = gender;
        this.location = location;
        this.screenName = screenName;
        this.msisdn = msisdn;
    }

    /**
     * fbTokenExpires is sent as a number next to the token, with no conversion here.
     */
    public RegistrationAction(String fbToken, long fbTokenExpires) {
        this.fbToken = fbToken;
        this.fbTokenExpires = fbTokenExpires;
    }

    public RegistrationAction(String gplusToken) {
        this.gplusToken = gplusToken;
    }

    /**
     * The birthday as yyyy-MM-dd.
     */
    public RegistrationAction(String gplusToken, String birthday, Gender gender) {
        this.gplusToken = gplusToken;
        this.birthday = birthday;
        this.gender = gender;
    }

    public RegistrationAction(String gplusToken, Gender gender) {
        this.gplusToken = gplusToken;
        this.gender = gender;
    }

    @Override
    public String getUrl() {
        return "/site/register";
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        putIfSet(params, "login", login);
        putIfSet(params, "password", password);
        putIfSet(params, "optional", optionalField);
        putIfSet(params, "birthday", birthday);
        // Gender is not a string, so it goes through getName() rather than putIfSet; a null gender
        // sends nothing.
        if (gender != null) {
            params.put("gender", gender.getName());
        }
        putIfSet(params, "location", location);
        putIfSet(params, "screenName", screenName);
        putIfSet(params, "msisdn", msisdn);
        putIfSet(params, "orientation", orientation);
        // Unlike the strings above, the Facebook token is checked only for null, so an empty token
        // is still sent, together with its expiry.
        if (fbToken != null) {
            params.put("fbToken", fbToken);
            params.put("fbTokenExpires", fbTokenExpires);
        }
        putIfSet(params, "gplusToken", gplusToken);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so an empty form field is left out rather than
     * sent blank.
     */
    private static void putIfSet(RequestParams params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    /**
     * "homo" or "hetero".
     */
    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getScreenName() {
        return screenName;
    }
}
