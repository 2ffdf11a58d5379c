/*
 * Asks for one page of likers. The page index is fixed in the constructor, so fetching the next
 * page needs a new action.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.WhoLikedMeData;

/**
 * One page (counted from 0) of the users who liked the current user.
 */
public class WhoLikedMeAction extends ServerAction<ServerResponse<WhoLikedMeData>> {

    private final int page;

    public WhoLikedMeAction(int page) {
        this.page = page;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // loopj turns the int into its decimal string; page 2 becomes "2".
        params.put("page", page);
    }

    @Override
    public String getUrl() {
        return "/userLikes/getWhoLikedMe";
    }
}
