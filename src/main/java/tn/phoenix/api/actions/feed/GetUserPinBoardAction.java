/*
 * Graph query for one page of a user's recent pins under recentUserPins. The user id is passed to
 * the superclass constructor and read back through getUserId when the query object is built.
 */
package tn.phoenix.api.actions.feed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import tn.phoenix.api.actions.GraphAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.feed.response.UserPinBoardGraphData;

public class GetUserPinBoardAction extends
        GraphAction<ServerResponse<UserPinBoardGraphData>> {

    /**
     * Used for both offset and limit, so each page covers 24 items.
     */
    public static final int PAGE_SIZE = 24;
    private int page;

    public GetUserPinBoardAction(String userId, int page) {
        super(userId);

        this.page = page;
    }

    @Override
    protected JsonElement createGraphObject() {
        JsonObject userLiveActivity = new JsonObject();
        // The page is 1-based: page 2 gives offset 24 with limit 24.
        userLiveActivity.addProperty("offset", (page - 1) * PAGE_SIZE);
        userLiveActivity.addProperty("limit", PAGE_SIZE);
        userLiveActivity.addProperty("userId", getUserId());

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("recentUserPins", userLiveActivity);

        return jsonObject;
    }

    public int getPage() {
        return page;
    }
}
