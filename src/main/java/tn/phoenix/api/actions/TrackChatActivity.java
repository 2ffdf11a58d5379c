/*
 * Posts one user id to the chat activity tracking path.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;

/**
 * Marks the chat with a user as read.
 */
public class TrackChatActivity extends ServerAction<ServerResponse> {

    private final String userId;

    public TrackChatActivity(String userId) {
        this.userId = userId;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // The id names the other user of the chat; this method adds no id for the current user and
        // ignores the session argument.
        params.put("userId", userId);
    }

    @Override
    public String getUrl() {
        return "/track/chatActivity";
    }
}
