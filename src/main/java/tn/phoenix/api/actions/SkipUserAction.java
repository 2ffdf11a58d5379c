/*
 * Sends the skipped user's id as one POST parameter to the skip path.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;

/**
 * Passes over a user of the like-or-not gallery.
 */
public class SkipUserAction extends ServerAction<ServerResponse> {

    private final String skippedUserId;

    public SkipUserAction(String userId) {
        skippedUserId = userId;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // The constructor's userId travels under the key toUserId, not userId.
        params.put("toUserId", skippedUserId);
    }

    @Override
    public String getUrl() {
        return "/userLikes/skipUser";
    }
}
