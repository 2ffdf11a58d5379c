/*
 * Graph query for a single feed event. createGraphObject wraps the one eventId in an eventIds
 * array under pinnedEventInfo; for example, id "42" yields
 * {"pinnedEventInfo":{"eventIds":["42"]}}.
 */
package tn.phoenix.api.actions.feed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import tn.phoenix.api.actions.GraphAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.feed.response.FeedEventResponseData;

public class GetFeedActivityAction
        extends
        GraphAction<ServerResponse<FeedEventResponseData>> {
    /**
     * It is protected so subclasses can read it, and it becomes the only element of the array.
     */
    protected String eventId;

    public GetFeedActivityAction(String eventId) {
        this.eventId = eventId;
    }

    @Override
    protected JsonElement createGraphObject() {
        JsonObject rootElement = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(new JsonPrimitive(eventId));
        JsonObject requestParams = new JsonObject();
        requestParams.add("eventIds", ids);
        rootElement.add("pinnedEventInfo", requestParams);
        return rootElement;
    }
}
