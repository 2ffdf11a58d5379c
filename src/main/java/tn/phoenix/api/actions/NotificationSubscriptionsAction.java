/*
 * Loads the account's notification subscription settings from /account/notifications with no
 * parameters.
 */
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.notification.NotificationSubscriptionsData;

public class NotificationSubscriptionsAction
        extends ServerAction<ServerResponse<NotificationSubscriptionsData>> {

    @Override
    public String getUrl() {
        return "/account/notifications";
    }

}
