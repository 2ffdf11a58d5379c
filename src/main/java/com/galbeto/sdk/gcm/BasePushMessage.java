package com.galbeto.sdk.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * A received push message: its icons, texts, tracking id (tc), the user it names and an optional
 * image. It travels in the notification's intent and, once tapped, handle() opens its screen.
 */
public abstract class BasePushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int smallIconRes;
    private final int largeIconRes;
    private final int notificationId;
    private String title;
    private String message;
    private String tc;
    private String userId;
    private String imageURL;

    /**
     * The given text is both the default title and the default message.
     */
    public BasePushMessage(int smallIconRes, int largeIconRes, String message, int notificationId) {
        this.smallIconRes = smallIconRes;
        this.largeIconRes = largeIconRes;
        this.title = message;
        this.message = message;
        this.notificationId = notificationId;
    }

    public abstract void handle(Context context, Intent baseIntent);

    public int getSmallIconRes() {
        return smallIconRes;
    }

    public int getLargeIconRes() {
        return largeIconRes;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTc() {
        return tc;
    }

    public void setTc(String tc) {
        this.tc = tc;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
