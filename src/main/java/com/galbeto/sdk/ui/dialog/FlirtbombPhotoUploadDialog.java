/*
 * A two-button prompt. The upload button asks the fragment mediator to show photo upload, passing
 * false, and then dismisses; cancel only dismisses. The host activity is stored in onAttach and
 * must be a BaseActivity, or the cast throws ClassCastException. The application is taken from
 * that stored activity once the activity is created, and only then are the buttons wired.
 */
package com.galbeto.sdk.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.activity.BaseActivity;

public class FlirtbombPhotoUploadDialog extends DialogFragment {

	private DatingApplication application;
	private BaseActivity activity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_flirtbomb_upload_photo, container, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyle(STYLE_NO_TITLE, R.style.Dialog_Default);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Uses the activity saved in onAttach, which runs before this callback.
		application = (DatingApplication) activity.getApplication();
		initUI();
	}
	
	private void initUI() {
		View view = getView().findViewById(R.id.dialog_button_cancel);
		view.setOnClickListener(buttonsClickListener);
		view = getView().findViewById(R.id.dialog_button_upload);
		view.setOnClickListener(buttonsClickListener);
	}
	
	private View.OnClickListener buttonsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the upload button starts photo upload; every click, whichever button,
			// dismisses.
			if (v.getId() == R.id.dialog_button_upload) {
				application.getFragmentMediator().showPhotoUpload(false);
			}
			
			dismiss();
		}
	};
}
