/*
 * Gson model of a cancel-subscription response: a validity flag, a stage, a via-code flag, a
 * profile status and an error string, read through getters only.
 */
package tn.phoenix.api.data.cancelsubscription;

import com.google.gson.annotations.Expose;

public class CancelBillingSubscriptionData {
    @Expose
    private boolean isValid;
    @Expose
    private String stage;
    @Expose
    private boolean viaCode;
    @Expose
    private String profileStatus;
    @Expose
    private String error;

    public boolean isValid() {
        return isValid;
    }

    public String getStage() {
        return stage;
    }

    public boolean isViaCode() {
        return viaCode;
    }

    public String getProfileStatus() {
        return profileStatus;
    }

    public String getError() {
        return error;
    }
}
