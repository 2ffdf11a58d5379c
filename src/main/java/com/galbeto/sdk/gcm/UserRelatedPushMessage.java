/*
 * Shared handling for pushes that refer to a user: handle reads the userID extra and then runs the
 * subclass's empty-id path, uses a cached user at once, or registers itself for ProfileAction
 * results and requests the profile. onServerAction finishes the job when the matching profile
 * arrives. Subclasses supply processPushMessage, processEmptyUserId and getLogTag. The application
 * field is set only in handle, so showUserProfile and the hooks need handle to have run first.
 */
package com.galbeto.sdk.gcm;

import android.content.Context;
import android.content.Intent;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.util.Debug;

import java.util.Collections;

import tn.phoenix.api.actions.ProfileAction;

public abstract class UserRelatedPushMessage extends BasePushMessage {

    protected String pendingUserId;
    protected DatingApplication application;

    public UserRelatedPushMessage(int smallIcon, int largeIcon, String message, int id) {
        super(smallIcon, largeIcon, message, id);
    }

    @Override
    public void handle(Context context, Intent baseIntent) {
        // Kept in a field because onServerAction runs later and needs the same application.
        application = ((DatingApplication) context.getApplicationContext());
        String id = baseIntent.getStringExtra("userID");
        if (id == null) {
            processEmptyUserId();
        } else {
            User user = application.getUserManager().findUserById(id);
            if (user == null) {
                // User is not cached yet: request the profile and finish in onServerAction
                application.getNetworkManager().registerServerAction(this, ProfileAction.class);
                // Set before the request is sent, because onServerAction compares each response's
                // id with this value.
                pendingUserId = id;
                application.getNetworkManager()
                        .requestUserInfo(Collections.singletonList(new User(id)),
                                "UserRelatedPushMessage.handle");
            } else {
                processPushMessage(user);
            }
            // Logged for both cached and requested users, but not on the empty-id path.
            Debug.logD(getLogTag(), "ShowUserProfilePushMessage: handle " + id);
        }
    }

    protected void showUserProfile(User user) {
        Debug.logD(getLogTag(), "=== Process user profile notification ===");
        application.getFragmentMediator().showUserProfile(user);
    }

    protected abstract void processPushMessage(User user);

    protected abstract void processEmptyUserId();

    protected abstract String getLogTag();

    /**
     * Ignores responses for other users. The listener stays registered until a successful
     * response for pendingUserId arrives or the request for pendingUserId fails.
     */
    public void onServerAction(ProfileAction action) {
        if (action.isSuccess()) {
            if (action.getResponse().getData().getId().equals(pendingUserId)) {
                // Reads the user back from the user manager rather than from the response data.
                User currentUser = application.getUserManager().findUserById(pendingUserId);
                processPushMessage(currentUser);
                application.getNetworkManager().unregisterServerAction(this, ProfileAction.class);
            }
        } else if (pendingUserId != null && pendingUserId.equals(action.getUserId())) {
            application.getNetworkManager().unregisterServerAction(this, ProfileAction.class);
        }
    }
}
