/*
 * Posts the push id, its secret token and an access token to the push-delivery tracking path;
 * TrackPushClickAction sends the same three keys to its own path.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;

/**
 * Reports that a push notification arrived.
 */
public class TrackPushDeliveryAction extends ServerAction<ServerResponse> {

    private final String id;
    private final String secretToken;
    private final String accessToken;

    public TrackPushDeliveryAction(String id, String secretToken, String accessToken) {
        this.id = id;
        this.secretToken = secretToken;
        this.accessToken = accessToken;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        params.put("id", id);
        params.put("secretToken", secretToken);
        // The access token comes from the caller and not from the session argument, which is
        // ignored.
        params.put("accessToken", accessToken);
    }

    @Override
    public String getUrl() {
        return "/track/pushDelivery";
    }
}
