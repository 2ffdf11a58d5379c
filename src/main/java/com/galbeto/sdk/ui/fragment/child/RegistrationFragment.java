/*
 * Drives a registration screen on top of BaseRegistrationFragment: it inflates the layout, wires a
 * back button and password field, and asks the server for an example location once the UI is set
 * up. Typing more than two characters in the location field requests address suggestions.
 * GeoSuggestAction responses fill an autocomplete dropdown, and GeoExampleLocationAction responses
 * prefill the location and the example phone code. Server callbacks are registered only between
 * onStart and onStop. A validation error recolors the failing field and attaches a
 * FieldTextColorResetter that restores the normal colors on the first edit.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.model.RegistrationData;
import com.galbeto.sdk.ui.fragment.BaseRegistrationFragment;
import com.galbeto.sdk.util.TelephonyHelper;
import com.galbeto.sdk.util.WidgetUtil;

import java.util.List;

import tn.phoenix.api.actions.GeoExampleLocationAction;
import tn.phoenix.api.actions.GeoSuggestAction;
import tn.phoenix.api.data.funnel.ExampleLocationData;

@SuppressLint("NewApi")
public class RegistrationFragment extends BaseRegistrationFragment {

	/**
	 * Holds only the latest resetter; the previous one is cleaned before another field is marked,
	 * so at most one field keeps error colors.
	 */
	private FieldTextColorResetter editTextChangeListener;
	private final String REG_DIALOG_FRAGMENT_TAG = "reg_dialog_tag";

	private View btnBack;
	private EditText passwordView;

	/**
	 * Shared by the text watcher and the dropdown threshold: with 2, typing "Ber" (3 characters)
	 * sends a lookup but "Be" does not.
	 */
	private final int SYMBOLS_COUNT_FOR_LOCATION_REQUEST = 2;

	private final TextWatcher locationTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > SYMBOLS_COUNT_FOR_LOCATION_REQUEST) {
				// Fires on every change while the text is longer than the threshold, so going from
				// "Berl" to "Berli" sends a second request.
				networkManager.requestLookupAddress(s.toString());
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_registration, container, false);
	}

	@Override
	protected boolean checkRequiredFields() {
		boolean checked = super.checkRequiredFields();
		if (checked) {
			// The screen-name check runs only when the base checks passed, so it is skipped once
			// an earlier check fails.
			checked = checkScreenNameField(screenNameInput);
		}
		return checked;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Lets the onServerAction overloads below receive these two action types; the matching
		// unregister in onStop stops callbacks once the fragment is stopped.
		networkManager.registerServerAction(this, GeoSuggestAction.class,
				GeoExampleLocationAction.class);
	}

	@Override
	public void onStop() {
		super.onStop();
		networkManager.unregisterServerActions(this);
	}

	@Override
	public void initUI() {
		super.initUI();
		// getView() must already return the inflated layout, so this has to run after
		// onCreateView.
		btnBack = getView().findViewById(R.id.btn_reg_back);
		btnBack.setOnClickListener(backBtnClickListener);
		passwordView = (EditText) getView()
				.findViewById(R.id.registration_password);

		// The watcher is attached before the example request, so when that response sets the text
		// later, the watcher fires and a text longer than two characters also triggers a
		// suggestion lookup.
		locationInput.addTextChangedListener(locationTextWatcher);
		networkManager.requestExampleLocation();
	}

	protected void completeRegistrationData()
	{
	    super.completeRegistrationData();
        registrationData.setLocation(locationInput.getText().toString());
        // The login comes from whichever field the switcher currently has active, trimmed before
        // it is stored.
        String login = WidgetUtil.trimString(loginInputSwitcher.getActiveField().getText().toString());
        registrationData.setLogin(login);
        if (optionalFieldEdit != null)
        {
            registrationData.setOptionalField(optionalFieldEdit.getText().toString());
        }
	}
	
	@Override
	public void onEvent(BusEventLogin event)
	{
		super.onEvent(event);
		application.getFragmentMediator().hideKeyboard(getActivity());
	}
	
	protected void processInterfaceBackPress()
	{
		hideKeyboard();
		getActivity().onBackPressed();
	}

	public boolean onBackPressed()
	{
		// Reports the back press as not consumed; the on-screen back button goes through
		// processInterfaceBackPress instead.
		return false;
	}
	
	@Override
    protected void fillData(RegistrationData registrationData)
    {
        super.fillData(registrationData);
        fillPhoneField();
        int phoneFieldLen = loginInputSwitcher.getPhoneInput().length();
        // Puts the cursor before the last character: "+123" has length 4, so the index is 3; an
        // empty field gives -1, which is clamped to 0.
        int index = phoneFieldLen - 1;
        
        index = Math.max(0, index);
        loginInputSwitcher.getPhoneInput().setSelection(index);
    }

    protected String getPassword()
    {
        return passwordView.getText().toString();
    }
    
    protected void fillPhoneField()
    {
        // The stored phone wins; the device number is used only when the stored value is null or
        // empty.
        String phone = registrationData.getPhone();
        // fall back to the device number when no phone was entered
        if (TextUtils.isEmpty(phone))
        {
            phone = TelephonyHelper.getPhoneNumber(getActivity());
        }
        loginInputSwitcher.setPhone(phone);
    }
	
	public void onServerAction(GeoSuggestAction geoSuggestAction) {
		if (geoSuggestAction.isSuccess() && locationInput != null) {
			List<String> locations = geoSuggestAction.getResponse().getData().getLocations();
			// A null or empty suggestion list leaves any earlier adapter in place.
			if ( locations != null && locations.size() > 0 ) {
				String[] locationsArray = locations.toArray(new String[locations.size()]);
				locationInput.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, locationsArray));
				// The dropdown then opens after two typed characters, matching the request
				// threshold.
				locationInput.setThreshold(SYMBOLS_COUNT_FOR_LOCATION_REQUEST);
			}
		}
	}

	public void onServerAction(GeoExampleLocationAction exampleLocationAction) {
		if (exampleLocationAction.isSuccess() && locationInput != null) {
			
			ExampleLocationData locationData = exampleLocationAction.getResponse().getData();
			String location = locationData.getExampleLocation();
			if (!TextUtils.isEmpty(location)) {
				locationInput.setText(location);
			}
			
			// The phone code is applied even when the example location is empty.
			loginInputSwitcher.setExamplePhoneCode(locationData.getPhoneCode());
		}
	}
	
    @Override
    protected void processValidationError(String errorMessage, EditText edit)
    {
        // With a null field, only the error dialog is shown and no colors change.
        if (edit != null)
        {
            edit.requestFocus();
            if (editTextChangeListener != null)
            {
                editTextChangeListener.clean();
            }
            int color = getResources().getColor(
                    R.color.Widget_TextView_Error);
            edit.setTextColor(color);
            edit.setHintTextColor(color);

            // Attached after the error colors are set, so the next edit undoes them.
            editTextChangeListener = new FieldTextColorResetter(edit);
            edit.addTextChangedListener(editTextChangeListener);
        }
        application.getDialogHelper().showDefaultError(errorMessage);
    }

	/**
	 * One-shot watcher: the first text change restores the normal colors and detaches it.
	 */
	class FieldTextColorResetter implements TextWatcher {
		public EditText editText;

		public FieldTextColorResetter(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			clean();
		}

		public void clean() {
			int color = getResources().getColor(R.color.Auth_TextColor);
			editText.setTextColor(color);
			editText.setHintTextColor(color);
			// Detaching itself means later edits skip the color reset; clean is also called
			// directly when another field takes over the error state.
			editText.removeTextChangedListener(this);
		}
	}
	
	private View.OnClickListener backBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			processInterfaceBackPress();
		}
	};
}
