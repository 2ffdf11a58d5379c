/*
 * Reuses the hide-profile screen with a repeat-billing title; continue goes to the email security
 * check when the config says to cancel by email, otherwise to the phone description.
 */
package com.galbeto.sdk.ui.fragment.cancelbilling;

import com.galbeto.sdk.R;

public class CSCancelRepeatBillingFragment extends CSHideProfileFragment{

    private boolean cancelByEmail(){
        return getConfig().isCancelByEmail();
    }

    @Override
    protected int getTitleStringId() {
        return R.string.cs_cancel_repeat_billing_title;
    }

    @Override
    protected void onContinueClicked(){
        if(cancelByEmail()){
            getRootFragment().showEmailSecurityCheck();
        } else {
            getRootFragment().showCancelByPhoneDescription();
        }
    }
}
