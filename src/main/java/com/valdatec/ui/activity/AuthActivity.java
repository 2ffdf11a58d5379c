/*
 * Auth activity that, after the base registration flow finishes, shows a title-and-message dialog
 * to users whom preferences mark as Appturbo users.
 */
package com.valdatec.ui.activity;

import com.valdatec.R;

public class AuthActivity extends com.galbeto.sdk.ui.activity.AuthActivity {
	
	/**
	 * Nothing is shown when the preference flag is false.
	 */
	protected void processAppturboRegistration() {
		if (preferenceManager.getIsAppturboUser()) {
			getDialogHelper().showDefaultDialog(
					null, null,
				    getString(R.string.appturbo_regitration_title),
				    getString(R.string.appturbo_regitration_message));
		}
	}
	
	/**
	 * The base finish logic runs first, and then the dialog check runs.
	 */
	@Override
	public void onRegistrationFinish() {
		super.onRegistrationFinish();	
		processAppturboRegistration();
	}
	
}
