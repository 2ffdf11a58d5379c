/*
 * Event carrying the notification data to show, set at construction and read through
 * getNotification.
 */
package com.galbeto.sdk.events;

import com.galbeto.sdk.model.NotificationData;

public class BusEventShowNotification {

    private NotificationData notification;

    public BusEventShowNotification(NotificationData notification) {
        this.notification = notification;
    }

    public NotificationData getNotification() {
        return notification;
    }

}
