/*
 * Maps an authentication token response, binding snake-case JSON keys such as access_token and
 * is_confirmed to camel-case fields. Only refreshToken has a setter, so it is the one value that
 * can be replaced after parsing.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthData {

    @SerializedName("access_token")
    @Expose
    private String accessToken;

    @SerializedName("is_confirmed")
    @Expose
    private boolean confirmed;

    @SerializedName("refresh_token")
    @Expose
    private String refreshToken;

    @SerializedName("token_type")
    @Expose
    private String tokenType;

    /**
     * Unlike the other keys, isFunnelCompleted is already camel case in the JSON.
     */
    @SerializedName("isFunnelCompleted")
    @Expose
    private boolean funnelCompleted;

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public boolean isFunnelCompleted() {
        return funnelCompleted;
    }
}
