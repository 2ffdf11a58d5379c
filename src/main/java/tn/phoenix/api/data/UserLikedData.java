/*
 * Result of liking a user. isLikeMatched reports the isNewMatch flag, which is false when the
 * response omits it.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

@SuppressWarnings("unused")
public class UserLikedData {
    @Expose
    private boolean isNewMatch;

    public boolean isLikeMatched() {
        return isNewMatch;
    }
}
