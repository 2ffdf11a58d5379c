/*
 * Shows a list of reasons for hiding the profile, plus a nested group of sub-reasons that is
 * visible only while the found-someone option is checked. On continue, the checked radio button id
 * is mapped to a reason, the reason is stored on the root fragment, and onContinueClicked moves
 * on. Subclasses can override onContinueClicked and getTitleStringId to reuse this screen with a
 * different title and next step.
 */
package com.galbeto.sdk.ui.fragment.cancelbilling;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.cancelbilling.CancelBillingReasons;

public class CSHideProfileFragment extends BaseCancelSubscriptionFragment {

    protected TextView title;
    private RadioGroup reasonGroup;
    private ScrollView scrollView;
    private RadioGroup foundGroup;

    /**
     * Switches the sub-reason group between VISIBLE and GONE (GONE takes no layout space) to
     * follow the checked state of found-someone.
     */
    private CompoundButton.OnCheckedChangeListener foundSomeoneListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (checked) {
                foundGroup.setVisibility(View.VISIBLE);
            } else {
                foundGroup.setVisibility(View.GONE);
            }
        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int selectedReasonId = reasonGroup.getCheckedRadioButtonId();
            // When found-someone is picked, the top-level id is replaced by the sub-group's
            // checked id, so the stored reason is the specific sub-reason. If no sub-reason is
            // checked, RadioGroup reports -1 and that value goes to the lookup.
            if (selectedReasonId == R.id.found_someone) {
                selectedReasonId = foundGroup.getCheckedRadioButtonId();
            }

            CancelBillingReasons selectedReason = CancelBillingReasons.getReasonByRadioButtonId(selectedReasonId);
            // null selection means no choice was made; reasons without a server reason id are rejected too
            if (selectedReason == null || selectedReason.getServerReasonId() == null) {
                getDialogHelper().showDefaultError(getString(R.string.cs_cancel_confirm_request_make_choice));
            } else {
                CSHideProfileFragment.this.getRootFragment().setReason(CancelBillingReasons.getReasonByRadioButtonId(selectedReasonId));
                onContinueClicked();
            }
        }
    };

    @Override
    protected void initUI() {
        super.initUI();
        reasonGroup = (RadioGroup) getView().findViewById(R.id.reason_group);
        foundGroup = (RadioGroup) getView().findViewById(R.id.found_group);
        scrollView = (ScrollView) getView().findViewById(R.id.reasons_scroller);
        RadioButton foundSomeone = (RadioButton) getView().findViewById(R.id.found_someone);
        foundSomeone.setOnCheckedChangeListener(foundSomeoneListener);
        TextView titleText = (TextView) getView().findViewById(R.id.title_text);
        titleText.setText(getTitleStringId());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cs_hide_profile;
    }

    @Override
    protected View.OnClickListener getContinueButtonClickListener() {
        return buttonClickListener;
    }

    /**
     * Default next step: the root fragment shows the hide-profile completion screen. Overriding
     * this changes where the flow goes after the reason is stored.
     */
    protected void onContinueClicked() {
        getRootFragment().showCompleteHideProfile();
    }

    protected int getTitleStringId() {
        return R.string.cs_enter_choose_option_hide_my_profile;
    }

}
