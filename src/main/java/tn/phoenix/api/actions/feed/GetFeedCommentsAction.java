/*
 * Graph query for one page of comments on an event. createGraphObject nests objectType, objectId
 * and forUserId under comments, and puts page and limit in a nested params object. getPage and
 * getPageSize return the same values that are sent.
 */
package tn.phoenix.api.actions.feed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import tn.phoenix.api.actions.GraphAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.feed.response.CommentsResponseData;

public class GetFeedCommentsAction extends
        GraphAction<ServerResponse<CommentsResponseData>> {
    /**
     * Sent as objectType. The same fixed value is sent as the type when a comment is posted.
     */
    private final String EVENT_TYPE = "5";
    final private String FOR_USER_ID = "0";

    protected String eventId;
    protected int page;

    /**
     * Unlike the likes and pins queries, this query sends the page number unchanged instead of
     * converting it to an offset; the limit is always 24.
     */
    private final int PAGE_SIZE = 24;

    public GetFeedCommentsAction(String eventId, int page) {
        this.eventId = eventId;
        this.page = page;
    }

    @Override
    protected JsonElement createGraphObject() {
        JsonObject rootElement = new JsonObject();
        JsonObject requestDetails = new JsonObject();
        requestDetails.addProperty("objectType", EVENT_TYPE);
        requestDetails.addProperty("objectId", eventId);
        requestDetails.addProperty("forUserId", FOR_USER_ID);
        JsonObject requestParams = new JsonObject();
        requestParams.addProperty("page", page);
        requestParams.addProperty("limit", PAGE_SIZE);
        requestDetails.add("params", requestParams);
        rootElement.add("comments", requestDetails);
        return rootElement;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }
}
