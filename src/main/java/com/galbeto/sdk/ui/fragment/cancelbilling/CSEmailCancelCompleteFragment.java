/*
 * Final step of cancelling by email: the explanation text gets the subscription's expiry date from
 * the parent's config, inserted by String.format, and continue closes the flow.
 */
package com.galbeto.sdk.ui.fragment.cancelbilling;

import android.view.View;
import android.widget.TextView;

import com.galbeto.sdk.R;

public class CSEmailCancelCompleteFragment extends BaseCancelSubscriptionFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cs_email_cancel_complete;
    }

    @Override
    protected android.view.View.OnClickListener getContinueButtonClickListener() {
        return continueClickListener;
    }

    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getRootFragment().closeCancelSubscriptions();
        }
    };

    @Override
    protected void initUI() {
        super.initUI();
        TextView explanationText = (TextView)getView().findViewById(R.id.explanation_text);
        String textForExplanation = getString(R.string.cs_email_cancel_complete_explanation_text);
        explanationText.setText(String.format(textForExplanation,
                getExpirationDate()));
    }

    /**
     * Passed through as stored in the config with no date formatting here; a null value would
     * print as "null".
     */
    private String getExpirationDate() {
        return getConfig().getExpDate();
    }
}
