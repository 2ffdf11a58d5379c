/*
 * Take-off-mail-only variant of the hide-and-take-off screen. It keeps the parent's layout,
 * progress and result handling, and changes only the request flags and the three texts.
 */
package com.galbeto.sdk.ui.fragment.cancelbilling;

import android.widget.TextView;

import com.galbeto.sdk.R;

public class CSTakeOffMailFragment extends CSHideProfileTakeOffFragment {

    @Override
    protected void onConfirmClick() {
        // First flag true and second false, where the parent passes true for both.
        getApplication().getNetworkManager().requestTakeOffMailHideProfile(true, false, getConfig().getPassword());
    }

    @Override
    protected void initUI() {
        super.initUI();
        TextView explanationText = (TextView) getView().findViewById(R.id.explanation_text);
        String stringForUpdate = getString(R.string.cs_take_off_mail_explanation_text);
        String siteName = getString(R.string.app_name);
        explanationText.setText(String.format(stringForUpdate, siteName));
    }

    @Override
    protected String getExplanationString() {
        // The explanation resource is used as a format string that is filled with the app name.
        return String.format(getString(R.string.cs_take_off_mail_explanation_text), getString(R.string.app_name));
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.cs_take_off_mail_title);
    }

    @Override
    protected String getSubtitleText() {
        return getString(R.string.cs_take_off_mail_thanks);
    }
}
