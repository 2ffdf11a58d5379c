package com.galbeto.sdk.model;

/**
 * A messenger list row: the other user, the account it belongs to and the direction of the first
 * message ("incoming" or "outgoing").
 */
public class ActivityDbItem {

    private String userId;
    private String currentUserId;
    private String direction;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
