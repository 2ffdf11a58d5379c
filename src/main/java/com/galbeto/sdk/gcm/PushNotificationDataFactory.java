/*
 * Maps a push action to the message object that will display and handle the notification, choosing
 * per action the handler class, small icon, text resource and an integer id. The Context given at
 * construction is used only to resolve the localized message strings.
 */
package com.galbeto.sdk.gcm;

import android.content.Context;

import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.PushMessageManager;

public class PushNotificationDataFactory {
    private Context context;

    public PushNotificationDataFactory(Context context) {
        this.context = context;
    }

    public BasePushMessage getPushData(PushMessageManager.PushAction currentAction) {
        BasePushMessage pushMessage;
        switch (currentAction) {
            case ACTION_TYPE_MAIL:
                pushMessage = new ShowMailPushMessage(R.drawable.ic_notification_chat, R.drawable.icon,
                        context.getString(R.string.phoenix_push_mail_message), 1);
                break;
            case ACTION_TYPE_VIEW:
                pushMessage = new ShowUserProfilePushMessage(R.drawable.ic_notification_wink, R.drawable.icon,
                        context.getString(R.string.phoenix_push_view), 2);
                break;
            // View and wink both open a profile and share the wink icon, but they get separate
            // text and the ids 2 and 3.
            case ACTION_TYPE_WINK:
                pushMessage = new ShowUserProfilePushMessage(R.drawable.ic_notification_wink, R.drawable.icon,
                        context.getString(R.string.phoenix_push_wink), 3);
                break;
            case ACTION_TYPE_MATCHES:
                pushMessage = new ShowHomePushMessage(R.drawable.ic_notification_home, R.drawable.icon,
                        context.getString(R.string.phoenix_push_match), 4);
                break;
            // Any other action falls back to a home message that reuses the mail icon, the mail
            // text and id 1, the same id the mail case uses.
            default:
                pushMessage = new ShowHomePushMessage(R.drawable.ic_notification_chat, R.drawable.icon,
                        context.getString(R.string.phoenix_push_mail_message), 1);
                break;
        }
        return pushMessage;
    }
}
