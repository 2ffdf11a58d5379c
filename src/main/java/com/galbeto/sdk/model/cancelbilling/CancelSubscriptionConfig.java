package com.galbeto.sdk.model.cancelbilling;

/**
 * State shared by the steps of the cancel-subscription flow.
 */
public class CancelSubscriptionConfig {

    private static final String PROFILE_STATUS_HIDDEN = "hidden";

    private String password;
    private String profileStatus;
    private boolean cancelByEmail;
    private String expDate;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProfileStatus(String profileStatus) {
        this.profileStatus = profileStatus;
    }

    /**
     * A profile can be hidden unless the server reports it hidden already; then it can be shown.
     */
    public boolean isHideProfileAvailable() {
        return !PROFILE_STATUS_HIDDEN.equalsIgnoreCase(profileStatus);
    }

    public boolean isCancelByEmail() {
        return cancelByEmail;
    }

    public void setCancelByEmail(boolean cancelByEmail) {
        this.cancelByEmail = cancelByEmail;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }
}
