/*
 * Lets the user edit a free-text profile description. When the activity is created, the field is
 * filled from currentDescription if that is non-empty, and otherwise from the current user's
 * vCard. Both buttons share one listener: it hides the keyboard, passes the text to the update
 * listener only for the positive button, then dismisses. setCurrentDescription must be called
 * before the activity is created to have any effect, and the update listener must be set before
 * the positive button is pressed.
 */
package com.galbeto.sdk.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.EditableProfileItem;

public class EditDescriptionDialog extends DialogFragment {
	
	private DatingApplication application;
	private EditText description;
	private String currentDescription;
	private EditableProfileItem.OnEditFinishedListener updateFinishListener;

	public void setUpdateFinishListener(EditableProfileItem.OnEditFinishedListener updateFinishListener) {
		this.updateFinishListener = updateFinishListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_edit_description, container, false);
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyle(STYLE_NORMAL, R.style.DialogNoTitle);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		application = (DatingApplication) getActivity().getApplication();
		initUI();
	}

	private void initUI() {
		User currentUser = application.getUserManager().getCurrentUser();
		description = (EditText) getView().findViewById(R.id.dialog_description);
		// A null or empty preset falls back to the description stored on the user.
		if (!TextUtils.isEmpty(currentDescription)) {
			description.setText(currentDescription);
		} else {
			description.setText(currentUser.getVCard().getDescription());
		}
		
		View positiveButton = getView().findViewById(R.id.dialog_positive_button);
		positiveButton.setOnClickListener(buttonClickListener);

		View negativeButton = getView().findViewById(R.id.dialog_negative_button);
		negativeButton.setOnClickListener(buttonClickListener);
	}

	/**
	 * Tells the buttons apart by view id. Every click dismisses, and the positive button reports
	 * the edited text first.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideKeyboard();
			if (v.getId() == R.id.dialog_positive_button) {
				updateFinishListener.onEditFinished(description.getText().toString());
			}
			dismiss();
		}
	};

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard unless it was explicitly forced open.
		imm.hideSoftInputFromWindow(description.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void setCurrentDescription(String currentDescription) {
		this.currentDescription = currentDescription;
	}

}
