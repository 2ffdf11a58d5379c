/*
 * Lets the user type a cancel code and sends it to the server with the stored password and the
 * order id that the root fragment read from its arguments. An empty field is ignored with no
 * request and no message. A successful call has three outcomes: a valid result with no error
 * completes cancellation by mail, the wrong-code error shows a specific message, and any other
 * combination shows a generic retry message. A failed call shows the exception message.
 */
package com.galbeto.sdk.ui.fragment.cancelbilling;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galbeto.sdk.R;

import tn.phoenix.api.actions.cancelsubscription.CheckCancelCodeAction;
import tn.phoenix.api.data.cancelsubscription.CancelBillingSubscriptionData;

public class CSEnterCancelCodeFragment extends BaseCancelSubscriptionFragment {

    /**
     * Error value the server returns for a wrong code; any other error string leads to the generic
     * retry message instead.
     */
    private final String INCORRECT_CODE_KEY = "not-correct-code";

    private EditText cancelCode;

    private View.OnClickListener continueClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            String code = cancelCode.getText().toString();
            if (!TextUtils.isEmpty(code)) {
                requestCheckCancelCode(code);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cs_enter_cancel_code;
    }

    @Override
    protected View.OnClickListener getContinueButtonClickListener() {
        return continueClickListener;
    }

    private void requestCheckCancelCode(String code) {
        showProgress();
        getApplication().getNetworkManager().requestCheckCancelCode(getConfig().getPassword(), code,
                getRootFragment().getOrderId());
    }

    @Override
    protected void initUI() {
        super.initUI();
        cancelCode = (EditText) getView().findViewById(R.id.cancel_code);
    }

    @Override
    public void onStart() {
        super.onStart();
        getApplication().getNetworkManager().registerServerAction(this, CheckCancelCodeAction.class);
    }

    public void onServerAction(CheckCancelCodeAction action) {
        hideProgress();
        if (action.isSuccess()) {
            CancelBillingSubscriptionData data = action.getResponse().getData();
            String error = data.getError();
            // Both conditions are needed: a valid flag that comes with a non-null error still
            // counts as a failure and falls to the branches below.
            if (data.isValid() && error == null) {
                getRootFragment().showCancelByMailCompleted();
            } else if (error != null && error.equals(INCORRECT_CODE_KEY)) {
                getDialogHelper().showDefaultError(getString(R.string.cs_wrong_cancel_code));
            } else {
                getDialogHelper().showDefaultError(getString(R.string.error_occurred_try_again));
            }
        } else {
            String message = action.getException().getMessage();
            getDialogHelper().showDefaultError(message);
        }
    }
}
