/*
 * Supplies the mail-specific steps for the user lookup in UserRelatedPushMessage: a resolved user
 * gets communicateWithUser, and a push without a userID extra shows the private chat list instead.
 */
package com.galbeto.sdk.gcm;

import com.galbeto.sdk.model.User;

public class ShowMailPushMessage extends UserRelatedPushMessage {

    private final String TAG = "ShowMailPushMessage";

    public ShowMailPushMessage(int smallIcon, int largeIcon, String message, int id) {
        super(smallIcon, largeIcon, message, id);
    }

    @Override
    protected void processPushMessage(User user) {
        application.getFragmentMediator().communicateWithUser(user);
    }

    @Override
    protected void processEmptyUserId() {
        application.getFragmentMediator().showPrivateChats();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
