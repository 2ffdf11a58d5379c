/*
 * First step of the cancellation flow: it checks the account password with the server. On success
 * it records the password, the server-reported profile status and the by-code flag in the cancel
 * config, where later steps read the password back with getConfig().getPassword(). A second button
 * asks the server to send a password reminder for the stored login. Both response types are
 * registered in onStart and unregistered in onStop, and each has its own onServerAction overload.
 * After a valid check, the stage returned by the server decides whether the root fragment shows
 * the cancel-code screen or the option list.
 */
package com.galbeto.sdk.ui.fragment.cancelbilling;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.PreferenceManager;
import com.galbeto.sdk.model.cancelbilling.CancelSubscriptionConfig;

import tn.phoenix.api.actions.PasswordReminderAction;
import tn.phoenix.api.actions.cancelsubscription.CheckPasswordAction;
import tn.phoenix.api.data.cancelsubscription.CancelBillingSubscriptionData;

public class CSEnterPasswordFragment extends BaseCancelSubscriptionFragment {

    private Button forgotButton;
    private EditText passwordView;
    
    private View.OnClickListener forgotButtonListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
            PreferenceManager loginData = getApplication().getPreferenceManager();
            // The reminder uses the login from preferences, not anything typed here, so it works
            // even when the password field is empty. No progress indicator is shown for this
            // request, and its handler hides none.
            getApplication().getNetworkManager().requestRestorePassword(loginData.getLogin());
        }
    };
    
    private View.OnClickListener continueButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String password = passwordView.getText().toString();

            // Empty input is rejected locally with the incorrect-password dialog and is never
            // sent.
            if (TextUtils.isEmpty(password)) {
                getDialogHelper().showIncorrectPassword();
            } else {
                requestPasswordCheck(password);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cs_enter_password;
    }

    @Override
    public void onStart() {
        super.onStart();
        getApplication().getNetworkManager().registerServerAction(this, CheckPasswordAction.class,
                PasswordReminderAction.class);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        getApplication().getNetworkManager().unregisterServerActions(this);
    }

    @Override
    protected void initUI() {
        super.initUI();
        forgotButton = (Button) getView().findViewById(R.id.forgot_password);
        passwordView = (EditText) getView().findViewById(R.id.change_password_new_password);
        forgotButton.setOnClickListener(forgotButtonListener);
    }

    @Override
    protected View.OnClickListener getContinueButtonClickListener() {
        return continueButtonListener;
    }

    private void requestPasswordCheck(String password) {
        showProgress();
        getApplication().getNetworkManager().requestCheckPassword(password);
    }
    
    public void onServerAction(PasswordReminderAction action) {
        if (action.isSuccess()) {
            getDialogHelper().showDefaultDialog(null, null, action.getResponse().getData().getMessage());
        } else {
            getDialogHelper().showDefaultError(getString(R.string.error_occurred_try_again));
        }
    }

    public void onServerAction(CheckPasswordAction action) {
        hideProgress();
        if (action.isSuccess()) {
            CancelBillingSubscriptionData data = action.getResponse().getData();
            if (data.isValid()) {
                CancelSubscriptionConfig config = getConfig();
                // Stores the password carried by the action; later steps read it from the config
                // and send it with their own requests.
                config.setPassword(action.getPassword());
                config.setProfileStatus(data.getProfileStatus());
                config.setCancelByEmail(data.isViaCode());
                // Only the exact stage "enterCode" goes to the code screen; any other stage value
                // leads to the option list.
                if (data.getStage().equals("enterCode")) {
                    getRootFragment().showEnterCancelCode();
                } else {
                    getRootFragment().showChooseOptions();
                }

            } else {
                getDialogHelper().showDefaultError(
                        getActivity().getString(R.string.cs_enter_password_wrong_password));
            }
        } else {
            String message = action.getException().getMessage();
            getDialogHelper().showDefaultError(message);
        }
    }

}
