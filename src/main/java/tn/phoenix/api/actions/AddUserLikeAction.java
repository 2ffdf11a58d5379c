/*
 * Sends a like for another user to /userLikes/addUserLike and parses the reply as liked-user data.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.UserLikedData;

public class AddUserLikeAction extends ServerAction<ServerResponse<UserLikedData>> {

    /**
     * Id of the user receiving the like, set once in the constructor.
     */
    private String addedUserId;

    public AddUserLikeAction(String id) {
        addedUserId = id;
    }

    @Override
    public String getUrl() {
        return "/userLikes/addUserLike";
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // Sent under toUserId; no other parameters are added by this action.
        params.put("toUserId", addedUserId);
    }
}
