/*
 * Step where the user picks what to do with the account. The continue button reads the checked
 * radio button and sends the parent flow to the matching step. One radio button does double duty:
 * both its label and its target depend on the config's isHideProfileAvailable flag.
 */
package com.galbeto.sdk.ui.fragment.cancelbilling;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.cancelbilling.CancelBillingReasons;

public class CSChooseOptionFragment extends BaseCancelSubscriptionFragment {

    private RadioGroup options;

    @Override
    protected void initUI() {
        super.initUI();
        options = (RadioGroup) getView().findViewById(R.id.options_group);
        RadioButton hideShowProfile = (RadioButton) getView().findViewById(R.id.hide_show_profile);
        // Uses the same flag that the continue listener checks, so the label always matches the
        // step that opens.
        if(getConfig().isHideProfileAvailable()){
            hideShowProfile.setText(R.string.cs_enter_choose_option_hide_my_profile);
        } else {
            hideShowProfile.setText(R.string.cs_enter_choose_option_show_my_profile);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cs_choose_option;
    }

    @Override
    protected android.view.View.OnClickListener getContinueButtonClickListener() {
        return continueClickListener;
    }

    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Overwrites any earlier reason before routing.
            getRootFragment().setReason(CancelBillingReasons.NO_SELECTION);
            // With nothing checked this is -1, which falls through to the error dialog and keeps
            // the user on this step.
            int selectedOptionId = options.getCheckedRadioButtonId();
            if(selectedOptionId == R.id.take_off_mail){
                getRootFragment().showTakeOffMailList();
            } else if(selectedOptionId == R.id.hide_show_profile){
                if(getConfig().isHideProfileAvailable()){
                    getRootFragment().showHideProfile();
                } else {
                    getRootFragment().showShowProfile();
                }

            } else if(selectedOptionId == R.id.hide_profile_take_off_mail){
                getRootFragment().showHideProfileTakeOffMail();
            } else if(selectedOptionId == R.id.cancel_billing){
                getRootFragment().showCancelRepeatBilling();
            } else {
                getDialogHelper().showDefaultError(getString(R.string.cs_cancel_confirm_request_make_choice));
            }
        }

    };

}
