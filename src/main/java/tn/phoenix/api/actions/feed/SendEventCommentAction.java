/*
 * Posts a comment on a feed event. The event id and type go in the URL query string, and the
 * comment text goes in the body as a JSON object in the "data" parameter.
 */
package tn.phoenix.api.actions.feed;

import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.feed.FeedActivity;
import tn.phoenix.api.data.feed.response.SendEventResponseData;

public class SendEventCommentAction extends
        ServerAction<ServerResponse<SendEventResponseData>> {
    /**
     * Sent as the type query parameter; the comments query sends the same fixed value as
     * objectType.
     */
    private final String EVENT_TYPE = "5";
    private final FeedActivity activity;
    private final String comment;

    public SendEventCommentAction(FeedActivity activity, String comment) {
        this.activity = activity;
        this.comment = comment;
    }

    @Override
    public final void onRequestCreate(RequestParams params,
            ServerSession session) {
        JsonObject object = new JsonObject();
        object.addProperty("comment", this.comment);
        params.put("data", object.toString());
    }

    @Override
    public RequestType getType() {
        return RequestType.POST;
    }

    @Override
    public String getUrl() {
        // The URL is built by plain concatenation each time it is requested, so activity and its
        // event must be non-null then.
        return "/user/comment?id=" + activity.getEvent().getId() + "&type="
                + EVENT_TYPE;
    }

    public FeedActivity getActivity() {
        return activity;
    }
}
