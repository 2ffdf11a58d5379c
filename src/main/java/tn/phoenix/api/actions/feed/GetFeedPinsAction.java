/*
 * Graph query for one page of pins on an event. createGraphObject sends eventId, offset and limit
 * under pinsEvent, and getPage and getPageSize return the values used.
 */
package tn.phoenix.api.actions.feed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import tn.phoenix.api.actions.GraphAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.feed.response.PinsResponseData;

public class GetFeedPinsAction extends
        GraphAction<ServerResponse<PinsResponseData>> {

    protected String eventId;
    protected int page;

    private final int PAGE_SIZE = 24;

    public GetFeedPinsAction(String eventId, int page) {
        this.eventId = eventId;
        this.page = page;
    }

    @Override
    protected JsonElement createGraphObject() {
        JsonObject rootElement = new JsonObject();
        JsonObject requestDetails = new JsonObject();
        requestDetails.addProperty("eventId", eventId);
        // The page is 1-based: page 1 gives offset 0, and page 3 gives offset 48 with limit 24.
        // Page 0 would give offset -24.
        requestDetails.addProperty("offset", (page - 1) * PAGE_SIZE);
        requestDetails.addProperty("limit", PAGE_SIZE);
        rootElement.add("pinsEvent", requestDetails);
        return rootElement;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }
}
