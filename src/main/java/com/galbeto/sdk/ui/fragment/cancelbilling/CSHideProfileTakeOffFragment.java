/*
 * Confirmation screen that sends the take-off-mail/hide-profile request with both flags true and
 * the password kept in the cancel config. Title, subtitle and explanation come from three
 * overridable getters that initUI reads once, and onConfirmClick holds the request flags. A
 * subclass can therefore reuse the layout and the result handling for another flag combination. On
 * success the handler refreshes notification subscriptions and closes the whole cancellation flow;
 * on failure it shows the exception message, or a generic one when that message is empty.
 */
package com.galbeto.sdk.ui.fragment.cancelbilling;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galbeto.sdk.R;

import tn.phoenix.api.actions.cancelsubscription.TakeOffMailHideProfileAction;

public class CSHideProfileTakeOffFragment extends BaseCancelSubscriptionFragment {

    private View.OnClickListener continueClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Progress is shown here and not in onConfirmClick, so overrides of that method get it
            // too; onServerAction hides it again.
            showProgress();
            onConfirmClick();
        }
    };

    private TextView explanationView;

    private TextView titleText;

    private TextView subtitleText;
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cs_hide_profile_take_off_mail;
    }

    @Override
    protected View.OnClickListener getContinueButtonClickListener() {
        return continueClickListener;
    }
    
    protected void onConfirmClick() {
        // Both flags are true here; the mail-only subclass passes true and false, and the
        // show-profile screen passes false and false.
        getApplication().getNetworkManager().requestTakeOffMailHideProfile(true, true, getConfig().getPassword());
    }
    
    @Override
    protected void initUI() {
        super.initUI();
        explanationView = (TextView) getView().findViewById(R.id.explanation_text);
        explanationView.setText(getExplanationString());
        titleText = (TextView) getView().findViewById(R.id.title_text);
        titleText.setText(getTitleText());
        subtitleText = (TextView) getView().findViewById(R.id.subtitle_text);
        subtitleText.setText(getSubtitleText());
    }

    protected String getSubtitleText() {
        return getString(R.string.cs_hide_and_take_off_mail_what_happens);
    }

    protected String getTitleText() {
        return getString(R.string.cs_enter_choose_option_hide_take_off_mail);
    }

    protected String getExplanationString() {
        return getString(R.string.cs_hide_and_take_off_mail_explanation_text);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        getApplication().getNetworkManager().registerServerAction(this, TakeOffMailHideProfileAction.class);
    }

    public void onServerAction(TakeOffMailHideProfileAction action) {
        hideProgress();
        if (action.isSuccess()) {
            getApplication().getNetworkManager().requestNotificationSubscriptions();
            getRootFragment().closeCancelSubscriptions();
        } else {
            String message = action.getException().getMessage();
            // An empty or null message falls back to the generic retry text.
            if (TextUtils.isEmpty(message))  {
                message = getString(R.string.error_occurred_try_again);
            }
            getDialogHelper().showDefaultError(message);
        }
    }
}
