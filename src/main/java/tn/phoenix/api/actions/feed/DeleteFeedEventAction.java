/*
 * Asks the server to delete a feed event by sending its id as eventId; the response type carries
 * no typed data. getActivity returns the activity passed in.
 */
package tn.phoenix.api.actions.feed;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.feed.FeedActivity;

public class DeleteFeedEventAction extends ServerAction<ServerResponse> {
    private FeedActivity activity;

    public DeleteFeedEventAction(FeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRequestCreate(RequestParams params,
            ServerSession session) {
        // The id is read when the request is built, so activity and its event must be non-null by
        // then.
        params.put("eventId", activity.getEvent().getId());
    }

    @Override
    public String getUrl() {
        return "/liveActivity/delete";
    }

    public FeedActivity getActivity() {
        return activity;
    }
}
