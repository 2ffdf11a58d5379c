package com.galbeto.sdk.model;

import java.util.Date;

/**
 * A user who liked the current user, and when.
 */
public class WhoLikedMeUser extends MatchesUser {

    private Date time;

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
