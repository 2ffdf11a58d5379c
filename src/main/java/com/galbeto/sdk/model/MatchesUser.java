package com.galbeto.sdk.model;

/**
 * A user the current user matched with. Like the matches_cache key, a match is identified by its
 * user.
 */
public class MatchesUser {

    private User user;
    /**
     * New matches start unread.
     */
    private boolean unread = true;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        User other = ((MatchesUser) obj).user;
        return user == null ? other == null : user.equals(other);
    }

    @Override
    public int hashCode() {
        return user == null ? 0 : user.hashCode();
    }
}
