package tn.phoenix.api;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import tn.phoenix.api.data.AuthData;

/**
 * The tokens of the signed-in user and the ids of this device. Stored as JSON by StorageManager,
 * which reads and writes only the @Expose fields.
 */
public class ServerSession {

    @Expose
    private String accessToken;
    @Expose
    private String refreshToken;
    @Expose
    private String tokenType;
    @Expose
    private String deviceId;
    @Expose
    private String deviceIDMultisite;

    ServerSession(String deviceId, String deviceIDMultisite) {
        this.deviceId = deviceId;
        this.deviceIDMultisite = deviceIDMultisite;
    }

    /**
     * True while an access token is held.
     */
    public boolean isAlive() {
        return !TextUtils.isEmpty(accessToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Also the key the socket connects with.
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceIDMultisite() {
        return deviceIDMultisite;
    }

    /**
     * Takes the tokens of a login, registration or refresh. A response without a new refresh
     * token keeps the current one.
     */
    void update(AuthData authData) {
        accessToken = authData.getAccessToken();
        tokenType = authData.getTokenType();
        if (!TextUtils.isEmpty(authData.getRefreshToken())) {
            refreshToken = authData.getRefreshToken();
        }
    }

    void clearTokens() {
        accessToken = null;
        refreshToken = null;
        tokenType = null;
    }
}
