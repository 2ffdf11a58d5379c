/*
 * Posts the viewed user's id to the profile-view tracking path.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;

/**
 * Tells the server the current user opened a profile.
 */
public class TrackProfileViewAction extends ServerAction<ServerResponse> {

    private final String userId;

    public TrackProfileViewAction(String userId) {
        this.userId = userId;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // Only the viewed user's id is sent; the session argument is not read.
        params.put("userId", userId);
    }

    @Override
    public String getUrl() {
        return "/track/profileView";
    }
}
