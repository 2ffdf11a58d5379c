/*
 * Entry activity for signing in or registering. It asks the fragment mediator to show the auth UI,
 * then reads intent extras to choose either a logout remarketing dialog or a login or sign-up
 * start screen. That choice is applied in onResume once the auth fragment can be found. While
 * started, it reports the install to the server: first without a referrer, then, after that
 * request succeeds, with the stored referrer. Each request also schedules a registration
 * notification alarm.
 */
package com.galbeto.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.ui.fragment.AuthFragment;
import com.galbeto.sdk.ui.fragment.BaseSocialFragment;

import tn.phoenix.api.actions.TrackInstallActionWithoutReferrer;

public class AuthActivity extends BaseActivity implements BaseSocialFragment.IRegistrationAction {

    public static final String EXTRAS_KEY_SHOW_LOGOUT_BANNER = "extras_key_show_logout_banner";

    /**
     * Which auth screen onResume should open; DEFAULT leaves the fragment's current screen alone.
     */
    private enum StartAuthFragmentType {
        DEFAULT, REGISTRATION, LOGIN
    }

    /**
     * Set only by processExtras and put back to DEFAULT by onResume once the auth fragment is
     * found, so a notification's choice is applied a single time.
     */
    private StartAuthFragmentType startAuthFragmentType = StartAuthFragmentType.DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application.getFragmentMediator().init(this);
        application.getGooglePlusManager().initActivity(this);

        // A logged-out user gets the auth UI here; processExtras may call showAuth again for a
        // notification extra or for a logged-in user.
        if (!application.getNetworkManager().isLoggedIn()) {
            showAuth();
        }

        processExtras();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth;
    }

    @Override
    protected void onStart() {
        super.onStart();
        trackInstall();
        application.getNetworkManager().registerServerAction(this, TrackInstallActionWithoutReferrer.class);
    }

    @Override
    protected void onStop() {
        super.onStop();
        application.getNetworkManager().unregisterServerAction(this, TrackInstallActionWithoutReferrer.class);
        application.getGooglePlusManager().disconnect();
    }

    /**
     * Runs on each onStart. Until the referrer-less install is recorded as tracked, only that
     * request is sent; afterwards the referrer-based attempt runs, and it needs a non-empty stored
     * referrer.
     */
    private void trackInstall() {
        if (!preferenceManager.isInstallWithoutReferrerTracked()) {
            application.getNetworkManager().requestTrackInstallWithoutReferrer();
            application.getNotificationManager().setRegistrationNotificationAlarm();
        } else {
            tryTrackInstall();
        }
    }

    private void tryTrackInstall() {
        if (!preferenceManager.isInstallTracked() && !TextUtils.isEmpty(preferenceManager.getKeyReferrer())) {
            application.getNetworkManager().requestTrackInstall(preferenceManager.getKeyReferrer());
            application.getNotificationManager().setRegistrationNotificationAlarm();
        }
    }

    /**
     * A successful referrer-less tracking result starts the referrer-based attempt in the same
     * session.
     */
    public void onServerAction(TrackInstallActionWithoutReferrer action) {
        if (action.isSuccess()) {
            tryTrackInstall();
        }
    }

    protected void showAuth() {
        application.getFragmentMediator().showAuth();
    }

    protected void processExtras() {
        RemarketingManager remarketingManager = application.getRemarketingManager();

        // The logout banner branch wins only when its key and banner data are both present; if the
        // data is null, the notification extra is checked next. Example: extras holding only
        // notification_action=action_login set LOGIN and show auth.
        if (extrasContainsKey(EXTRAS_KEY_SHOW_LOGOUT_BANNER) &&
                remarketingManager.getLogoutBannerListData() != null) {
            if (remarketingManager.isBannersAvailable(RemarketingManager.RemarketingPlacement.LOGOUT)) {
                getDialogHelper().showRemarketingDialog(remarketingManager.getLogoutBannerListData());
            }
        } else if (extrasContainsKey("notification_action")) {
            String notificationAction = getIntent().getExtras().getString("notification_action");
            if ("action_sign_up".equals(notificationAction)) {
                startAuthFragmentType = StartAuthFragmentType.REGISTRATION;
            } else if ("action_login".equals(notificationAction)) {
                startAuthFragmentType = StartAuthFragmentType.LOGIN;
            }
            showAuth();
        } else if (application.getNetworkManager().isLoggedIn()) {
            showAuth();
        }
    }

    private boolean extrasContainsKey(String extrasKey) {
        Bundle extras = null;
        if(getIntent() != null) {
            extras = getIntent().getExtras();
        }
        return extras != null && extras.containsKey(extrasKey);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AuthFragment authFragment = application.getFragmentMediator().findAuthFragment();
        if (authFragment != null) {
            // LOGIN and REGISTRATION both record the same reminder-click event before switching
            // the fragment's screen.
            switch(startAuthFragmentType) {
                case LOGIN:
                    application.getTrackingManager().trackEvent(GATracking.Category.REMINDERS, GATracking.Action.CLICK, GATracking.Label.LOGIN_REMINDER);
                    authFragment.showLogin();
                    break;
                case REGISTRATION:
                    application.getTrackingManager().trackEvent(GATracking.Category.REMINDERS, GATracking.Action.CLICK, GATracking.Label.LOGIN_REMINDER);
                    authFragment.showRegistrationFragment();
                    break;
            }
            // Reset only when the fragment exists; if it is not found yet, the pending choice
            // waits for the next onResume.
            startAuthFragmentType = StartAuthFragmentType.DEFAULT;
        }
    }

    @Override
    public void onBackPressed() {
        AuthFragment authFragment = application.getFragmentMediator().findAuthFragment();
        // The fragment gets the first chance to consume back. Otherwise BaseActivity.onBackPressed
        // runs, which still consults its BackPressListener.
        if (authFragment == null || !authFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRegistrationFinish() {
        // Shows progress with the UI disabled while current user info is requested.
        showActionBarProgress(false);
        application.getNetworkManager().requestCurrentUserInfo(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        application.getGooglePlusManager().onActivityResult(requestCode, resultCode, data);
    }

}
