package com.galbeto.sdk.model;

/**
 * Base of the activity items (mail, wink, visit, ask-for): who sent it to whom, when, and whether
 * it is still unread or was deleted.
 */
public class BaseNotification {

    protected User recipient;
    protected User sender;
    protected long time;
    protected boolean unread;
    protected boolean isDeleted;

    public BaseNotification() {
    }

    public BaseNotification(User recipient, User sender) {
        this.recipient = recipient;
        this.sender = sender;
    }

    public User getRecipient() {
        return recipient;
    }

    public void setRecipient(User recipient) {
        this.recipient = recipient;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setIsdeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }
}
