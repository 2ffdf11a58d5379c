/*
 * Asks the server to add a pin to a feed event by sending the event's id as eventId; the response
 * carries feed counters. getActivity returns the same activity passed in, so a result handler can
 * reach it.
 */
package tn.phoenix.api.actions.feed;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.feed.FeedActivity;
import tn.phoenix.api.data.feed.FeedCountersData;

public class AddPinEventAction extends
        ServerAction<ServerResponse<FeedCountersData>> {
    private FeedActivity activity;

    public AddPinEventAction(FeedActivity activity) {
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
        return "/activity/AddPinEvent/";
    }

    public FeedActivity getActivity() {
        return activity;
    }
}
