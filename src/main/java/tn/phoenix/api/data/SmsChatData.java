/*
 * SMS chat state filled from JSON, exposed through getters only. The fields are protected, so a
 * subclass can reach them directly. The two availability flags are primitive booleans, so a flag
 * missing from the JSON reads as false, not null.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

/**
 * Whether SMS chat and one-click payment are offered, with what the SMS dialogs show.
 */
public class SmsChatData {

    @Expose
    protected boolean isSmsChatAvailable;
    @Expose
    protected boolean isOneClickAvailable;
    @Expose
    protected String toUserId;
    /**
     * Kept exactly as received; no formatting or validation of the number happens here.
     */
    @Expose
    protected String msisdn;
    @Expose
    protected String locale;
    @Expose
    protected String latestCommunicationId;
    @Expose
    protected String city;
    @Expose
    protected String login;
    @Expose
    protected String photoUrl;
    @Expose
    protected String serviceMessage;

    /**
     * No-argument constructor used when the object is built from JSON. Every string starts as null
     * and both flags start as false.
     */
    public SmsChatData() {
    }

    public boolean isSmsChatAvailable() {
        return isSmsChatAvailable;
    }

    public boolean isOneClickAvailable() {
        return isOneClickAvailable;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getLocale() {
        return locale;
    }

    public String getLatestCommunicationId() {
        return latestCommunicationId;
    }

    public String getCity() {
        return city;
    }

    public String getLogin() {
        return login;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getServiceMessage() {
        return serviceMessage;
    }
}
