/*
 * Event carrying the notification data to open, set at construction and read through
 * getNotificationData.
 */
package com.galbeto.sdk.events;

import com.galbeto.sdk.model.NotificationData;

public class BusEventOpenNotification {

    private NotificationData notification;

    public BusEventOpenNotification(NotificationData notification) {
        this.notification = notification;
    }

    public NotificationData getNotificationData() {
        return notification;
    }

}
