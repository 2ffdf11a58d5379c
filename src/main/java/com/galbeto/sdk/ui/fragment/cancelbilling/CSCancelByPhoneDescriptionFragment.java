/*
 * Instruction step for cancelling by phone: its continue button moves the parent flow to the
 * phone-cancel complete step, while the inherited cancel button closes the flow.
 */
package com.galbeto.sdk.ui.fragment.cancelbilling;

import android.view.View;

import com.galbeto.sdk.R;

public class CSCancelByPhoneDescriptionFragment extends BaseCancelSubscriptionFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cs_cancel_by_phone;
    }

    @Override
    protected android.view.View.OnClickListener getContinueButtonClickListener() {
        return buttonClickListener;
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getRootFragment().showCancelByPhoneComplete();
        }
    };

}
