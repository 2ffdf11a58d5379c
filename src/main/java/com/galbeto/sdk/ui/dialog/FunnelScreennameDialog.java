/*
 * A dialog that cannot be cancelled and collects a screen name. OK checks the field is not empty,
 * sends a screen-name change request, disables the inputs and shows blocking progress. Replies
 * arrive as FunnelAction objects through onServerAction, which is registered between onStart and
 * onStop. A confirmed name posts a completion event and dismisses; a failure re-enables the inputs
 * and shows an error dialog. Every dismissal posts a user-info-confirmed event.
 */
package com.galbeto.sdk.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventFunnelScreenNameCompleted;
import com.galbeto.sdk.events.BusEventUserInfoConfirmed;

import java.net.SocketException;
import java.net.UnknownHostException;

import tn.phoenix.api.actions.FunnelAction;
import tn.phoenix.api.data.funnel.FunnelData;

public class FunnelScreennameDialog extends DialogFragment {

	private DatingApplication application;
	private EditText screenNameEdit;
	private View okButton;
	/**
	 * Becomes true only when a successful reply carries funnel data; it is reset by each new
	 * request and by each ordinary failure.
	 */
	private boolean isScreenNameConfirmed;
	private View.OnClickListener okClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isDataValid()) {
				requestConfirm();
			} else {
				showMessage(getResources().getString(R.string.notification_please_enter_screenname));
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_funnel_screenname, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyle(STYLE_NO_TITLE, R.style.Dialog_Default);
		super.onCreate(savedInstanceState);
		// The application is taken here, since onCreate already has the activity.
		application = (DatingApplication) getActivity().getApplication();
		// Back and outside taps do nothing, so the dialog ends only through confirmation or a
		// redirect reply.
		setCancelable(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
	}

	private void initUI() {
		screenNameEdit = (EditText) getView().findViewById(R.id.confirm_dialog_screenname);
		okButton = getView().findViewById(R.id.confirm_dialog_ok);
		okButton.setOnClickListener(okClickListener);
	}

	private boolean isDataValid() {
		// Only length is checked, so a name of just spaces passes.
		return !TextUtils.isEmpty(screenNameEdit.getText());
	}

	private void requestConfirm() {
		String newScreenName = screenNameEdit.getText().toString();
		application.getNetworkManager().requestScreenNameChangeFromFunnel(newScreenName);
		isScreenNameConfirmed = false;
		showProgress();
	}

	private void showProgress() {
		application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressDisabledUI());
		setUIElementsEnabled(false);
	}

	private void hideProgress() {
		application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
		setUIElementsEnabled(true);
	}

	private void setUIElementsEnabled(boolean isEnabled) {
		screenNameEdit.setEnabled(isEnabled);
		okButton.setEnabled(isEnabled);
	}

	public void onServerAction(FunnelAction action) {
		if (action.isSuccess()) {
			// The tag is read as the screen name; the follow-up action built below gets its tag
			// set the same way.
			String screenName = (String) action.getTag();
			// Two-step flow. A successful reply without funnel data is resent as a new
			// FunnelAction, built from the response's data with the screen name filled in. That
			// path returns early and leaves progress shown. The reply to the resent action, which
			// carries funnel data, then marks the name confirmed.
			if (action.getFunnelData() != null) {
				isScreenNameConfirmed = true;
			} else {
				FunnelData data = action.getResponse().getData();
				data.getUserAttributes().setScreenname(screenName);
				FunnelAction funnelAction = new FunnelAction(data);
				funnelAction.setTag(screenName);
				funnelAction.setFromFunnelDialog(true);
				application.getNetworkManager().executePhoenixAction(funnelAction);
				return;
			}
		} else {
			// A redirect hides progress and dismisses without an error message. onDismiss still
			// posts the user-info-confirmed event.
			if (action.isRedirectToStart()) {
				application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
				dismiss();
				return;
			}
			isScreenNameConfirmed = false;
			processException(action);
		}
		// Reached on confirmation and on ordinary failure alike, so progress is hidden and inputs are
		// re-enabled after each such reply.
		checkFinish();
	}

	private void checkFinish() {
		if (isScreenNameConfirmed) {
			application.getEventBus().post(new BusEventFunnelScreenNameCompleted());
			dismiss();
		}
		// Runs after a dismiss too, so the progress indicator is never left shown once a final
		// reply arrives.
		hideProgress();
	}

	private void processException(FunnelAction action) {
		application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
		// Unknown host and socket errors get a connection dialog; other exceptions get the generic
		// error.
		if (action.getException() != null) {
			if (action.getException() instanceof UnknownHostException || action.getException() instanceof SocketException) {
				application.getDialogHelper().showConnectionProblem(null);
			} else {
				application.getDialogHelper().showDefaultError(getString(R.string.error_occurred_try_again));
			}
		} else {
			// With no exception, the error comes from the server's first meta message.
			String message = action.getResponse().getMeta().getFirstMessage();
			application.getDialogHelper().showDefaultError(message);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		application.getNetworkManager().registerServerAction(this, FunnelAction.class);
	}

	@Override
	public void onStop() {
		// Stops delivery of FunnelAction replies while the dialog is not started.
		application.getNetworkManager().unregisterServerActions(this);
		super.onStop();
		application.getEventBus().unregister(this);
	}

	private void showMessage(String message) {
		Toast.makeText(application, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Fires on every dismissal, including after a redirect, not only after a confirmed name.
		application.getEventBus().post(new BusEventUserInfoConfirmed());
	}
}
