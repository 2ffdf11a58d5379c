/*
 * Confirmation shown after an email cancellation code is sent. initUI reads the email from the
 * fragment arguments, puts the app name into the title format string and the email into the
 * confirmation text. Continue closes the flow.
 */
package com.galbeto.sdk.ui.fragment.cancelbilling;

import android.view.View;
import android.widget.TextView;

import com.galbeto.sdk.R;

public class CSEmailCancelCodeSentFragment extends BaseCancelSubscriptionFragment {

    /**
     * Argument key under which the creator of this fragment must put the email address to display.
     */
    public static String KEY_EXTRAS_EMAIL = "key_extras_email";

    private String email;

    @Override
    protected void initUI() {
        super.initUI();
        // Needs arguments to be set; if the key is missing, getString returns null and the text
        // shows "null".
        email = getArguments().getString(KEY_EXTRAS_EMAIL);
        TextView titleText = (TextView)getView().findViewById(R.id.title_text);
        String stringForUpdate = getString(R.string.cs_email_cancel_code_sent_title);
        titleText.setText(String.format(stringForUpdate,
                getString(R.string.app_name)));
        TextView confirmEmailText = (TextView)getView().findViewById(R.id.confirm_email_text);
        stringForUpdate = getString(R.string.cs_email_cancel_code_sent_email_confirm_text);
        confirmEmailText.setText(String.format(stringForUpdate, email));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cs_email_cancel_code_sent;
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
}
