/*
 * Sends a user id and a push registration id as two parameters to the push register path, by POST,
 * since the type stays at the ServerAction default.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;

/**
 * Registers this device's push token for the user.
 */
public class PushRegisterAction extends ServerAction<ServerResponse> {

    private final String userId;
    private final String registrationId;

    public PushRegisterAction(String userId, String registrationId) {
        this.userId = userId;
        this.registrationId = registrationId;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // The user id comes from the caller and not from the session, which is not read.
        params.put("userId", userId);
        params.put("registrationId", registrationId);
    }

    @Override
    public String getUrl() {
        return "/push/register";
    }
}
