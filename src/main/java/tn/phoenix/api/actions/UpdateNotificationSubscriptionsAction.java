/*
 * Holds a NotificationSubscriptionsData and turns it into JSON only when onRequestCreate runs, not
 * in the constructor. Changes made to the same object after the action is built but before the
 * request is created are therefore included in what is sent.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.GsonConfig;
import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.notification.NotificationSubscriptionsData;

/**
 * Saves the notification settings, sent as one JSON string in "data".
 */
public class UpdateNotificationSubscriptionsAction extends ServerAction<ServerResponse> {

    private final NotificationSubscriptionsData subscriptions;

    public UpdateNotificationSubscriptionsAction(NotificationSubscriptionsData subscriptions) {
        this.subscriptions = subscriptions;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // Uses the same shared GsonConfig converter as UpdateProfileAction, so both JSON payloads
        // follow one set of serialization rules.
        params.put("data", GsonConfig.getDefault().toJson(subscriptions));
    }

    @Override
    public String getUrl() {
        return "/account/notifications";
    }
}
