/*
 * Common user and creation date for feed actions.
 */
package tn.phoenix.api.data.feed.action;

import com.google.gson.annotations.Expose;

import java.util.Date;

import tn.phoenix.api.data.User;

public class BaseFeedAction {

    @Expose
    private User user;

    @Expose
    private Date dateCreate;

    public User getUser() {
        return user;
    }

    /**
     * Falls back to the current time when no date was parsed, giving a new Date on each call.
     */
    public Date getDate() {
        return (null != dateCreate) ? dateCreate : new Date();
    }
}
