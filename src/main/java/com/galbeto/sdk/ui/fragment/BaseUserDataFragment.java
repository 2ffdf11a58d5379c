/*
 * Defers subclass work until a current user exists. If none is present when the activity is
 * created, waitForAboutProperties is set. The fragment then waits for a BusEventLogin, or for a
 * user found at the next onStart, before calling onUserTextsReceived once on the UI thread.
 * Subclasses override that hook and may call canInitUI to check for a user and arm the same wait.
 */
package com.galbeto.sdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.User;

import de.greenrobot.event.EventBus;

public abstract class BaseUserDataFragment extends Fragment {
    private EventBus eventBus;

    protected boolean waitForAboutProperties;
    private UserManager userManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Managers come from the application here, before onActivityCreated and onStart use them.
        DatingApplication application = (DatingApplication) getActivity().getApplication();
        userManager = application.getUserManager();
        eventBus = application.getEventBus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        User user = userManager.getCurrentUser();
        if (user == null) {
            waitForAboutProperties = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        eventBus.register(this, BusEventLogin.class);
        // Covers a user who appeared while the fragment was stopped, when no login event was
        // received.
        if (waitForAboutProperties && userManager.getCurrentUser() != null) {
            processUserTextsReceived();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this, BusEventLogin.class);
    }

    public void onEvent(BusEventLogin event) {
        processUserTextsReceived();
    }

    private void processUserTextsReceived() {
        // The flag makes the callback run once per wait. Unregistering stops further login events
        // until the next onStart registers again.
        if (waitForAboutProperties) {
            waitForAboutProperties = false;
            eventBus.unregister(this, BusEventLogin.class);
            Activity activity = getActivity();
            // Runs the hook on the UI thread whichever thread delivered the event.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onUserTextsReceived();
                }
            });
        }
    }

    protected void onUserTextsReceived() {
    }

    protected boolean canInitUI() {
        boolean canInit = true;
        User user = userManager.getCurrentUser();
        if (user == null) {
            waitForAboutProperties = true;
            canInit = false;
        }
        return canInit;
    }
}
