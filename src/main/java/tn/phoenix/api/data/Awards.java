/*
 * Holds seven independent boolean flags read from JSON, each exposed by its own getter, with
 * nothing here combining them. A flag missing from the input keeps Java's default of false, so
 * absence and an explicit false look the same to callers.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

public class Awards {

    @Expose
    private boolean photosUploaded;

    @Expose
    private boolean fbLogin;

    @Expose
    private boolean googleLogin;

    @Expose
    private boolean hotUser;

    @Expose
    private boolean matchesFirstStage;

    @Expose
    private boolean matchesSecondStage;

    @Expose
    private boolean frequentLogins;

    public boolean isPhotosUploaded() {
        return photosUploaded;
    }

    public boolean isFrequentLogins() {
        return frequentLogins;
    }

    public boolean isFbLogin() {
        return fbLogin;
    }

    public boolean isGoogleLogin() {
        return googleLogin;
    }

    public boolean isHotUser() {
        return hotUser;
    }

    public boolean isMatchesFirstStage() {
        return matchesFirstStage;
    }

    public boolean isMatchesSecondStage() {
        return matchesSecondStage;
    }
}
