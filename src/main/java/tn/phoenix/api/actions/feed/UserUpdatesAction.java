/*
 * Graph query for one page of a user's live activity, limited to the update types in
 * ALLOWED_UPDATE_TYPES. createGraphObject puts offset, limit, userId and a typeIds array under
 * userLiveActivity. The user id is passed to the superclass constructor and read back through
 * getUserId.
 */
package tn.phoenix.api.actions.feed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import tn.phoenix.api.actions.GraphAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.feed.response.UserUpdatesResponseData;

public class UserUpdatesAction extends
        GraphAction<ServerResponse<UserUpdatesResponseData>> {
    public static final int PAGE_SIZE = 24;
    /**
     * This is a public array whose elements can be changed. Each request copies its current
     * elements into typeIds, so changing an element changes all later queries.
     */
    public static final String[] ALLOWED_UPDATE_TYPES = { "3", "4", "7" };

    private int page;

    public UserUpdatesAction(String userId, int page) {
        super(userId);

        this.page = page;
    }

    @Override
    protected JsonElement createGraphObject() {
        JsonObject userLiveActivity = new JsonObject();
        // The page is 1-based: page 1 gives offset 0, and page 2 gives offset 24 with limit 24.
        userLiveActivity.addProperty("offset", (page - 1) * PAGE_SIZE);
        userLiveActivity.addProperty("limit", PAGE_SIZE);
        userLiveActivity.addProperty("userId", getUserId());

        JsonArray typeIds = new JsonArray();
        for (String typeId : ALLOWED_UPDATE_TYPES) {
            typeIds.add(new JsonPrimitive(typeId));
        }
        userLiveActivity.add("typeIds", typeIds);

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("userLiveActivity", userLiveActivity);

        return jsonObject;
    }

    public int getPage() {
        return page;
    }
}
