/*
 * Final step of cancelling by phone. initUI asks the network manager for billing-cancel data, and
 * the fragment registers for CancelBillingAction in onStart. onServerAction then fills in the
 * user's public id and the cancel phone number. Continue closes the flow, and every response hides
 * the progress indicator.
 */
package com.galbeto.sdk.ui.fragment.cancelbilling;

import android.view.View;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;

import tn.phoenix.api.actions.CancelBillingAction;
import tn.phoenix.api.data.CancelBillingData;

public class CSCancelByPhoneCompleteFragment extends BaseCancelSubscriptionFragment {

    private TextView userIdText;
    private TextView phoneText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cs_cancel_by_phone_complete;
    }

    @Override
    protected android.view.View.OnClickListener getContinueButtonClickListener() {
        return buttonClickListener;
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getRootFragment().closeCancelSubscriptions();
        }
    };

    protected void initUI() {
        super.initUI();
        // The request goes out before the TextViews are looked up; the reply is handled in
        // onServerAction.
        getApplication().getNetworkManager().requestBillingCancelData();
        userIdText = (TextView)getView().findViewById(R.id.user_id_text);
        phoneText = (TextView)getView().findViewById(R.id.cancel_phone_text);
    }

    @Override
    public void onStart(){
        super.onStart();
        // Removed again by the base class's onStop.
        getApplication().getNetworkManager().registerServerAction(this, CancelBillingAction.class);
    }

    /**
     * Fields change only when the action succeeded and both data and phone data are present;
     * otherwise the texts stay as inflated.
     */
    private void onServerAction(CancelBillingAction action) {
        if (action.isSuccess()) {
            CancelBillingData data = action.getResponse().getData();

            if (data != null) {
                CancelBillingData.PhoneData phoneData = data.getPhoneData();
                if(phoneData != null) {
                    // Joins the code and the number with one space, e.g. "+1" and "5551234" give
                    // "+1 5551234".
                    String cancelPhone = phoneData.getCode() + " " + phoneData.getPhoneNumber();
                    String cancelUserId = data.getPublicId();

                    String userIdString = getString(R.string.cs_phone_cancel_complete_user_id);

                    userIdText.setText(String.format(userIdString, cancelUserId));
                    phoneText.setText(cancelPhone);
                }
            }
        }

        // Posted on every outcome, including failures and empty data.
        getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
    }
}
