/*
 * Offers registration as a single screen. It accepts any screen name, and after the base
 * required-field checks pass it also validates the password field. It shows the registration terms
 * label once the base UI is set up. Two specific server messages about the email address open a
 * restore-password dialog instead of the base error handling.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.fragment.child.RegistrationFragment;

import java.util.HashMap;
import java.util.Map;

import tn.phoenix.api.actions.RegistrationAction;

public class OneStepRegistrationFragment extends RegistrationFragment {

    private static final String KEY_VALIDATION_ERROR_EMAIL = "email";
    private static final String KEY_VALIDATION_ERROR_GENERAL = "general";

    /**
     * Compared for exact, case-sensitive equality with the first server message under the email
     * key.
     */
    private static final String KEY_VALIDATION_ERROR_EMAIL_REGISTERED = "This email is already registered.";
    private static final String KEY_VALIDATION_ERROR_EMAIL_INVALID = "Please enter a valid email address";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        return inflater.inflate(R.layout.fragment_one_step_registration, container, false);
    }
    
    @Override
    protected boolean checkScreenNameField(EditText screenNameInput) {
        // The screen-name check always passes on this screen.
        return true;
    }
    
    @Override
    protected boolean checkRequiredFields() {
        // The password is checked only when the base required fields pass, so at most one failing
        // check is reported at a time.
        boolean result = super.checkRequiredFields();
        if (result) {
            EditText passwordInput = (EditText) getView().findViewById(R.id.registration_password);
            result = checkPasswordField(passwordInput);
        }

        return result;
    }
    
    @Override
    public void initUI() {
        super.initUI();
        
        // Called after super.initUI so the terms label is looked up in a view the base has already
        // prepared.
        showRegistrationTerms();
    }
    
    protected void showRegistrationTerms() {
        TextView registrationLabel = (TextView) getView().findViewById(R.id.registration_terms);
        registrationLabel.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void processServerException(RegistrationAction action) {
        HashMap<String, String[]> description = action.getResponse().getMeta().getDescription();

        if (description != null && description.size() > 0) {
            for (Map.Entry<String, String[]> emailEntry : description.entrySet()) {
                String key = emailEntry.getKey();
                
                // Entries under the general key never trigger the restore-password path.
                if (key.equals(KEY_VALIDATION_ERROR_GENERAL)) {
                    continue;
                }
                
                if (emailEntry.getValue() != null && emailEntry.getValue().length > 0) {
                    // Only the email key, with a first message equal to one of the two constants,
                    // leads to the dialog. The return then skips the base handling. Any other key
                    // or message falls through to super.processServerException.
                    if (key.equals(KEY_VALIDATION_ERROR_EMAIL)
                            && (emailEntry.getValue()[0].equals(KEY_VALIDATION_ERROR_EMAIL_REGISTERED) ||
                                emailEntry.getValue()[0].equals(KEY_VALIDATION_ERROR_EMAIL_INVALID))) {
                        // The login submitted with the failed registration pre-fills the
                        // restore-password dialog.
                        String email = action.getLogin();
                        getDialogHelper().showRestorePassword(email);
                        
                        return;
                    }
                }
                
            }
        }
        
        super.processServerException(action);
    }

}
