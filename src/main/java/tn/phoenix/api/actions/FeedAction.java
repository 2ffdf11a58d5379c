/*
 * Requests the feed through the graph mechanism, asking only for the recentLiveActivity section.
 */
package tn.phoenix.api.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.feed.response.FeedResponseData;

public class FeedAction extends GraphAction<ServerResponse<FeedResponseData>> {

    @Override
    protected JsonElement createGraphObject() {
        JsonObject jsonObject = new JsonObject();
        // Only the key name varies here; the value is always an empty string.
        jsonObject.addProperty("recentLiveActivity", "");
        return jsonObject;
    }

}
