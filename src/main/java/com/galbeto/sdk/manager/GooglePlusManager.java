/*
 * Signs the user in with Google+ and stores the OAuth token in preferences. signIn builds and
 * connects a GoogleApiClient when needed. If the client is not yet connected, signIn sets
 * pendingLoginRequested, and onConnected calls signIn again, which starts GetAuthTokenTask. The
 * activity given through initActivity launches the resolution and consent screens. Its
 * onActivityResult must be forwarded here so that the client reconnects after approval. Logout
 * clears the stored token.
 */
package com.galbeto.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.events.BusEventSomethingWentWrong;
import com.galbeto.sdk.util.Debug;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import java.lang.ref.WeakReference;

import tn.phoenix.api.actions.RegistrationAction;

public class GooglePlusManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Created lazily by getInstance from the first context passed in; contexts passed later are
     * ignored.
     */
    private static GooglePlusManager instance;
    private static final String TAG = "GooglePlusManager";

    private static final String SCOPES = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/userinfo.email";
    /**
     * Both request codes are accepted by onActivityResult, which reconnects on RESULT_OK.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    private static final int REQUEST_CODE_AUTHORIZATION = 9001;

    private DatingApplication application;
    private GoogleApiClient plusClient;
    /**
     * Held weakly so this process-wide instance does not keep a finished activity alive;
     * getActivity returns null once it is collected.
     */
    private WeakReference<Activity> activityRef;
    private boolean isAuthInProgress;
    private boolean pendingLoginRequested;

    private GooglePlusManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
        application.getEventBus().register(this, BusEventLogout.class);
    }

    public static GooglePlusManager getInstance(Context context) {
        if (instance == null) {
            instance = new GooglePlusManager(context);
        }
        return instance;
    }

    public void initActivity(Activity activity) {
        // The first call always stores its argument, even null. Later calls replace it only with a
        // different non-null activity.
        if (activityRef == null || (activity != null && !activity.equals(getActivity()))) {
            this.activityRef = new WeakReference<Activity>(activity);
        }
    }

    private void initPlusClient() {
        plusClient = new GoogleApiClient.Builder(application)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        connect();
    }

    public boolean isLoggedInByGPlus() {
        return !TextUtils.isEmpty(application.getPreferenceManager().getGooglePlusAuthToken());
    }

    /**
     * Only this manager's two request codes and RESULT_OK lead to a reconnect; a cancelled result
     * changes nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent responseIntent) {
        if (requestCode == REQUEST_CODE_RESOLVE_ERR || requestCode == REQUEST_CODE_AUTHORIZATION) {
            if (resultCode == Activity.RESULT_OK) {
                if (plusClient != null) {
                    connect();
                } else {
                    initPlusClient();
                }
            }
        }
    }

    public void setAuthInProgress(boolean isInProgress) {
        this.isAuthInProgress = isInProgress;
    }

    private void connect() {
        Debug.logD(TAG, "connect()");
        plusClient.connect();
        setAuthInProgress(true);
    }

    public void disconnect() {
        Debug.logD(TAG, "disconnect()");
        if (plusClient != null && plusClient.isConnected()) {
            plusClient.disconnect();
        }
    }

    /**
     * Without an activity from initActivity, the resolution and consent screens are skipped.
     */
    public void signIn() {
        if (plusClient == null) {
            initPlusClient();
        }
        Debug.logD(TAG, "signIn()");
        if (plusClient.isConnected()) {
            Debug.logD(TAG, "request authToken");
            new GetAuthTokenTask().execute();
        } else {
            Debug.logD(TAG, "wait for plusClient connection...");
            pendingLoginRequested = true;
            if (!plusClient.isConnecting()) {
                connect();
            }
        }
    }

    public boolean isAuthInProgress() {
        return isAuthInProgress;
    }

    public void onEvent(BusEventLogout event) {
        Debug.logD(TAG, "signOut()");
        application.getPreferenceManager().setGooglePlusAuthToken("");
    }

    private Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Removes any earlier RegistrationAction subscription before adding one. The handler below
     * unsubscribes after the first result.
     */
    public void restoreGPlusLogin() {
        Debug.logD(TAG, "restoreGPlusLogin()");
        application.getNetworkManager().unregisterServerAction(this, RegistrationAction.class);
        application.getNetworkManager().registerServerAction(this, RegistrationAction.class);
        signIn();
    }

    public void onServerAction(RegistrationAction action) {
        application.getNetworkManager().unregisterServerAction(this, RegistrationAction.class);
        if (action.isSuccess()) {
            application.getNetworkManager().requestCurrentUserInfo(true);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Debug.logD(TAG, "onConnected");
        // Resumes a sign-in that was requested while disconnected. signIn now finds the client
        // connected and starts the token task, and the flag is cleared after it.
        if (pendingLoginRequested) {
            signIn();
        }
        pendingLoginRequested = false;
        setAuthInProgress(false);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Debug.logD(TAG, "onDisconnected");
        setAuthInProgress(false);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Debug.logD(TAG, "onConnectionFailed " + connectionResult.toString());
        setAuthInProgress(false);
        // Without a resolution or a live activity, the failure only clears the in-progress flag. A
        // failed resolution launch retries connect.
        if (connectionResult.hasResolution()) {
            try {
                if (getActivity() != null) {
                    connectionResult.startResolutionForResult(getActivity(), REQUEST_CODE_RESOLVE_ERR);
                }
            } catch (IntentSender.SendIntentException e) {
                connect();
            }
        }
    }

    /**
     * Shows progress with a disabled UI on the main thread. The token is fetched on a worker
     * thread because GoogleAuthUtil.getToken blocks, and the result returns to the main thread.
     */
    private class GetAuthTokenTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressDisabledUI());
        }

        @Override
        protected String doInBackground(Void... voids) {
            Debug.logD(TAG, "GetAuthTokenTask doInBackground");
            setAuthInProgress(true);
            try {
                final String accountName = Plus.AccountApi.getAccountName(plusClient);
                return GoogleAuthUtil.getToken(application, accountName, SCOPES);
            } catch (UserRecoverableAuthException userAuthEx) {
                userAuthEx.printStackTrace();
                if (getActivity() != null) {
                    // Marking the login as pending keeps onPostExecute from reporting an error;
                    // the consent screen comes back through onActivityResult.
                    pendingLoginRequested = true;
                    getActivity().startActivityForResult(userAuthEx.getIntent(), REQUEST_CODE_AUTHORIZATION);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String authToken) {
            // A received token is saved and the connected user is requested. A missing token with
            // no consent pending posts BusEventSomethingWentWrong.
            if (!TextUtils.isEmpty(authToken)) {
                Debug.logD(TAG, "Auth token received");
                application.getPreferenceManager().setGooglePlusAuthToken(authToken);
                application.getNetworkManager().requestGooglePlusConnectedUser();
            } else if (!pendingLoginRequested) {
                application.getEventBus().post(new BusEventSomethingWentWrong());
            }
            setAuthInProgress(false);
        }
    }

}
