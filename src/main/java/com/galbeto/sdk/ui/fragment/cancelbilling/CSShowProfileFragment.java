/*
 * Confirmation screen that sends the take-off-mail/hide-profile request with both flags false and
 * the stored password, then closes the cancellation flow on success. Unlike the hide-and-take-off
 * screen, it does not request notification subscriptions afterwards.
 */
package com.galbeto.sdk.ui.fragment.cancelbilling;

import android.text.TextUtils;
import android.view.View;

import com.galbeto.sdk.R;

import tn.phoenix.api.actions.cancelsubscription.TakeOffMailHideProfileAction;

public class CSShowProfileFragment extends BaseCancelSubscriptionFragment {

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            showProgress();
            // onServerAction hides this progress whether the call succeeds or fails.
            getApplication().getNetworkManager().requestTakeOffMailHideProfile(false, false,
                    getConfig().getPassword());
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cs_show_profile;
    }

    @Override
    protected View.OnClickListener getContinueButtonClickListener() {
        return buttonClickListener;
    }

    public void onServerAction(TakeOffMailHideProfileAction action) {
        hideProgress();
        if (action.isSuccess()) {
            getRootFragment().closeCancelSubscriptions();
        } else {
            String message = action.getException().getMessage();
            // A failure with a null or empty message falls back to the generic retry text.
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.error_occurred_try_again);
            }
            getDialogHelper().showDefaultError(message);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getApplication().getNetworkManager().registerServerAction(this, TakeOffMailHideProfileAction.class);
    }
}
