/*
 * Edits the user's city. The field is prefilled from the current user's vCard. OK with non-empty
 * text sends a location update and shows progress while the dialog stays open; cancel closes the
 * dialog at once. The dialog closes on success only when onServerAction receives a successful
 * UpdateLocationAction, which also requests fresh user info. A failure hides progress and shows a
 * toast with the server's first message. The dialog listens for UpdateLocationAction only between
 * onStart and onStop, and every dismissal posts a hide-progress event.
 */
package com.galbeto.sdk.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.model.User;

import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.actions.UpdateLocationAction;

public class EditLocationDialog extends DialogFragment {
	
	private Button buttonOk;
	private Button buttonCancel;
	private EditText locationInput;
	private DatingApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyle(STYLE_NO_TITLE, R.style.Dialog);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_edit_location, container, false);
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
	}

	private void initUI() {
		// application is assigned here, in onActivityCreated, which runs before onStart uses it to
		// register for actions.
		application = (DatingApplication) getActivity().getApplication();
		locationInput = (EditText) getView().findViewById(R.id.location);
		User currentUser = application.getUserManager().getCurrentUser();
		locationInput.setText(currentUser.getVCard().getCity());
		
		buttonOk = (Button) getView().findViewById(R.id.dialog_positive_button);
		buttonCancel = (Button) getView().findViewById(R.id.dialog_negative_button);
		
		buttonOk.setOnClickListener(buttonClickListener);
		buttonCancel.setOnClickListener(buttonClickListener);
	}
	
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideKeyboard();
			// Compares the clicked view itself against buttonOk. With empty input nothing is sent
			// and the dialog stays open; any other button closes it.
			if (v.equals(buttonOk)) {
				String location = locationInput.getText().toString();
				if (!TextUtils.isEmpty(location)) {
					application.getNetworkManager().requestLocationUpdate(location);
					application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressEnabledUI());
				}
			} else {
				closeDialog();
			}
		}
	};
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(locationInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void closeDialog() {
		dismiss();
	}
	
	/**
	 * A success refreshes the current user's info before closing, so the new city can be picked
	 * up; a failure leaves the dialog open for another try.
	 */
	public void onServerAction(UpdateLocationAction action) {
		if (action.isSuccess()) {
			application.getNetworkManager().requestCurrentUserInfo(false);
			closeDialog();
		} else {
			processException(action);
		}
	}
	
	private void processException(ServerAction action) {
		application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
		// Reads the server's first meta message and shows it as a short toast on the application
		// context.
		String message = action.getResponse().getMeta().getFirstMessage();
		Toast.makeText(application, message, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		application.getNetworkManager().registerServerAction(this, UpdateLocationAction.class);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		application.getNetworkManager().unregisterServerActions(this);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Posted on every dismissal, so progress shown by the OK button is cleared whether the
		// dialog closes by success or by cancel.
		application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
	}
}
