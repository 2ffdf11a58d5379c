/*
 * Holds a user's analytics attributes as read from JSON: ids, gender, how and where the user
 * logged in and registered, payment state and two dates. Every field is a plain String, so flags
 * such as everPaid and the dates arrive unparsed and callers must interpret them.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

public class AnalyticsData {

    @Expose
    private String userId;

    @Expose
    private String landingId;

    @Expose
    private String gender;

    @Expose
    private String loginPlatform;

    @Expose
    private String loginActionWay;
    @Expose
    private String regActionWay;
    @Expose
    private String regSource;
    @Expose
    private String regPlatform;
    @Expose
    private String everPaid;
    @Expose
    private String paidStatus;

    /**
     * Kept as the raw text received; no date format is applied anywhere in this class.
     */
    @Expose
    private String registrationDate;

    @Expose
    private String confirmationDate;

    public String getUserId() {
        return userId;
    }

    public String getLandingId() {
        return landingId;
    }

    public String getGender() {
        return gender;
    }

    public String getLoginPlatform() {
        return loginPlatform;
    }

    public String getLoginActionWay() {
        return loginActionWay;
    }

    public String getRegActionWay() {
        return regActionWay;
    }

    public String getRegSource() {
        return regSource;
    }

    public String getRegPlatform() {
        return regPlatform;
    }

    public String getEverPaid() {
        return everPaid;
    }

    public String getPaidStatus() {
        return paidStatus;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public String getConfirmationDate() {
        return confirmationDate;
    }
}
