/*
 * Collects an email address as a security check during subscription cancellation and sends it to
 * the server along with the stored password and the chosen cancel reason. initUI prefills the
 * field from saved login data. The continue listener validates the text locally before it requests
 * the check, so an invalid entry never reaches the network. Registration in onStart routes the
 * result to onServerAction. That handler hides the progress shown at request time, then either
 * moves the root fragment to the code-sent screen with the returned email or shows the error
 * message.
 */
package com.galbeto.sdk.ui.fragment.cancelbilling;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.util.TelephonyHelper;

import tn.phoenix.api.actions.cancelsubscription.CheckEmailAction;

public class CSEmailSecurityCheckFragment extends BaseCancelSubscriptionFragment {

    private EditText inputEmail;

    private View.OnClickListener continueClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String email = inputEmail.getText().toString();
            if (isEmailValid(email)) {
                requestCheckEmail(email);
            } else {
                getDialogHelper().showDefaultError(getString(R.string.notification_email_only));
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cs_email_security_check;
    }

    @Override
    protected View.OnClickListener getContinueButtonClickListener() {
        return continueClickListener;
    }

    private void requestCheckEmail(String email) {
        showProgress();
        String password = getConfig().getPassword();
        // The reason is read from the root fragment, where the reason-picking step stored it with
        // setReason; until then getReason returns null.
        String reasonId = getRootFragment().getReason().getServerReasonId();

        getApplication().getNetworkManager().requestCheckEmail(password, email, reasonId);
    }

    @Override
    public void onStart() {
        super.onStart();
        getApplication().getNetworkManager().registerServerAction(this, CheckEmailAction.class);
    }

    public void onServerAction(CheckEmailAction action) {
        hideProgress();
        if (action.isSuccess()) {
            getRootFragment().showEmailCancelComplete(action.getEmail());
        } else {
            String message = action.getException().getMessage();
            getDialogHelper().showDefaultError(message);
        }
    }

    private boolean isEmailValid(String email) {
        return TelephonyHelper.isEmail(email);
    }

    @Override
    protected void initUI() {
        super.initUI();
        inputEmail = (EditText) getView().findViewById(R.id.input_email);
        LoginData loginData = getApplication().getPreferenceManager().getLoginData();
        // When no saved login value exists, the field stays empty and the user types the address.
        if (!TextUtils.isEmpty(loginData.getEmailOrPhone())) {
            inputEmail.setText(loginData.getEmailOrPhone());
        }
    }
}
