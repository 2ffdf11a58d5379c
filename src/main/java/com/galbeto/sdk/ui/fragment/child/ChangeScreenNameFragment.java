/*
 * Edits the current user's screen name. The field is set up and prefilled either in
 * onActivityCreated when canInitUI allows it, or later when the base class calls
 * onUserTextsReceived. A click tracks the event, then onScreenNameUpdate shows a progress
 * indicator that disables the UI and requests the change. FunnelAction results come to
 * onServerAction while the fragment is registered between onStart and onStop. A result with funnel
 * data saves the name, while one without funnel data is resent with the name filled in. Failures
 * hide progress and show a connection or error dialog.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.ui.fragment.BaseUserDataFragment;
import com.galbeto.sdk.util.Utils;

import java.net.SocketException;
import java.net.UnknownHostException;

import tn.phoenix.api.actions.FunnelAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.funnel.FunnelData;

public class ChangeScreenNameFragment extends BaseUserDataFragment {
	private DatingApplication application;
	private EditText screenName;
    private Button changeScreenName;

    private static final String ERROR_MESSAGE = "already in use";

    public static final String TAG = "ChangeScreenNameFragment";

    /**
     * Reads the field's text at click time, so whatever the user has typed is what gets sent.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            application.getTrackingManager().trackEvent(GATracking.Category.SETTINGS_SCREENNAME, GATracking.Action.CLICK, GATracking.Label.OK);

            String screenName = ChangeScreenNameFragment.this.screenName.getText().toString();
            ChangeScreenNameFragment.this.onScreenNameUpdate(screenName);
        }
    };

	public static ChangeScreenNameFragment newInstance() {
		ChangeScreenNameFragment fragment = new ChangeScreenNameFragment();

		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        application = (DatingApplication) getActivity().getApplication();
		// When the base class says the UI can't be set up yet, initUI waits for
		// onUserTextsReceived.
		if (canInitUI()) {
			initUI();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_change_screenname,
				container, false);
		return view;
	}

    @Override
    public void onStart() {
        super.onStart();
        this.application.getNetworkManager().registerServerAction(this, FunnelAction.class);
    }

	private void initUI() {
		screenName = (EditText) getView().findViewById(R.id.change_screen_name_field);
        String currentScreenName = application.getUserManager().getCurrentUser().getVCard().getScreenName();
        screenName.setText(currentScreenName);

		changeScreenName = (Button) getView().findViewById(R.id.change_screen_name_btn);
		changeScreenName.setOnClickListener(buttonClickListener);
	}

    /**
     * Needs initUI to have run first, since the screenName field is only assigned there.
     */
    public void updateScreenName() {
        String currentScreenName = application.getUserManager().getCurrentUser().getVCard().getScreenName();
        screenName.setText(currentScreenName);
    }

	@Override
	protected void onUserTextsReceived() {
		initUI();
	}

    /**
     * Progress stays up and the UI disabled until a result ends it. The resend branch leaves it
     * showing until the resent action returns, and onStop also hides it. The name passes through
     * Utils.getPlainTextFromHtml before it is sent.
     */
    public void onScreenNameUpdate(String screenName) {
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressDisabledUI());
        application.getNetworkManager().requestScreennameChange(Utils.getPlainTextFromHtml(screenName));
    }

    public void onServerAction(FunnelAction action) {
        ServerResponse<FunnelData> response = action.getResponse();
        // A null response counts as a failure and takes the exception or server-message branch.
        if (response != null && response.getStatus() == ServerResponse.Status.SUCCESS) {
            String screenname = (String) action.getTag();
            // Funnel data present means the change is complete; it is saved to preferences and the
            // current user's vCard, and the user info is fetched again.
            if (action.getFunnelData() != null) {
                application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());

                application.getPreferenceManager().setScreenname(screenname);
                application.getUserManager().getCurrentUser().getVCard().setScreenName(screenname);

                showMessage(String.format(getString(R.string.settings_profile_screenname_success), screenname));
                application.getNetworkManager().requestCurrentUserInfo(false);
            } else {
                // Resend the returned funnel data with the new screen name filled in
                FunnelData data = action.getResponse().getData();
                data.getUserAttributes().setScreenname(screenname);

                FunnelAction funnelAction = new FunnelAction(data);
                // The tag is copied so the next onServerAction reads the same name; this repeats
                // until funnel data comes back or the request fails.
                funnelAction.setTag(screenname);
                application.getNetworkManager().executePhoenixAction(funnelAction);
            }
        } else {
            application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
            // Host and socket failures get a connection dialog; other exceptions get the generic error.
            if (action.getException() != null) {
                if (action.getException() instanceof UnknownHostException || action.getException() instanceof SocketException) {
                    application.getDialogHelper().showConnectionProblem(null);
                } else {
                    application.getDialogHelper().showDefaultError(getString(R.string.error_occurred_try_again));
                }
            } else {
                // No exception but a non-success response means the server's own message is shown.
                processServerException(action);
            }
        }
    }

    protected void processServerException(FunnelAction action) {
        String message = action.getResponse().getMeta().getFirstMessage();
        // TextUtils.isEmpty covers both null and the empty string, and either one falls back to
        // the generic retry text.
        if (message == null || TextUtils.isEmpty(message)) {
            message = getActivity().getString(R.string.error_occurred_try_again);
        }
        application.getDialogHelper().showDefaultError(message);
    }

    private void showMessage(String message) {
        Toast.makeText(application, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStop() {
        // Hides progress on stop, so a pending request can't leave the UI disabled once results
        // are no longer received.
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
        application.getNetworkManager().unregisterServerActions(this);
        super.onStop();
    }
}
