package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;

/**
 * Trades a refresh token for a new access token; PhoenixAPI sends it itself.
 */
public class RefreshTokenAction extends AuthAction {

    private final String refreshToken;

    public RefreshTokenAction(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        params.put("refresh_token", refreshToken);
    }

    @Override
    public String getUrl() {
        return "/site/refreshToken";
    }
}
