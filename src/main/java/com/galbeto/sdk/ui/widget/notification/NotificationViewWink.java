/*
 * In-app wink banner that fills the sender photo and screen name and shows the wink icon.
 */
package com.galbeto.sdk.ui.widget.notification;

import android.content.Context;

import com.galbeto.sdk.R;

public class NotificationViewWink extends BaseAppNotificationView {

    public NotificationViewWink(Context context) {
        super(context);
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_notification_wink_stub;
    }
}
