/*
 * Plugs into the UserRelatedPushMessage lookup: a resolved user's profile is shown through the
 * inherited showUserProfile, and a push without a userID extra falls back to the search screen.
 */
package com.galbeto.sdk.gcm;

import com.galbeto.sdk.model.User;

public class ShowUserProfilePushMessage extends UserRelatedPushMessage {

    private final String TAG = "ShowUserProfilePushMessage";

    public ShowUserProfilePushMessage(int smallIcon, int largeIcon, String message, int id) {
        super(smallIcon, largeIcon, message, id);
    }

    @Override
    protected void processPushMessage(User user) {
        showUserProfile(user);
    }

    @Override
    protected void processEmptyUserId() {
        application.getFragmentMediator().showSearch();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
