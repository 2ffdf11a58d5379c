/*
 * One shared instance maps a notification's type to its banner subclass, builds the banner with
 * the stored context and binds the data before returning it. Callers therefore get a filled view
 * that is ready for show(). Both ask-for-photo types map to one view class.
 */
package com.galbeto.sdk.ui.widget.notification;

import android.content.Context;

import com.galbeto.sdk.model.NotificationData;

public class NotificationViewFactory {

    /**
     * Static and set only when the instance is first built, so later getInstance calls ignore
     * their argument and every banner uses the first context.
     */
    protected static Context context;

    protected static NotificationViewFactory instance;

    public static NotificationViewFactory getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationViewFactory(context);
        }
        return instance;
    }

    private NotificationViewFactory(Context context) {
        this.context = context;
    }

    public NotificationView createNotificationView(NotificationData notificationData) {

        NotificationView notificationView = null;
        switch (notificationData.type) {

            case CHAT:
                notificationView = new NotificationViewChat(context);
                break;
            case MAIL:
                notificationView = new NotificationViewMail(context);
                break;
            case VISITOR:
                notificationView = new NotificationViewVisitor(context);
                break;
            case WINK:
                notificationView = new NotificationViewWink(context);
                break;
            case ASK_FOR_PHOTO:
            case ASK_FOR_PHOTO_UPLOADED:
                notificationView = new NotificationViewAskForPhoto(context);
                break;

            case SHOW_MATCHES:
                notificationView = new NotificationViewShowMatches(context);
                break;
            case SHOW_MAIL:
                notificationView = new NotificationViewShowMail(context);
                break;
            case SHOW_USER:
                notificationView = new NotificationViewShowUserProfile(context);
                break;
            case SHOW_WINK:
                notificationView = new NotificationViewShowWink(context);
                break;
        }

        // Binding here runs each banner's fill hooks once, right after construction and before the
        // caller can show it.
        notificationView.bindData(notificationData);

        return notificationView;
    }
}
