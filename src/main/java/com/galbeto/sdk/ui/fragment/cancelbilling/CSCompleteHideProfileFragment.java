/*
 * Hide-profile confirmation built on the take-off screen: it supplies hide-profile title, subtitle
 * and explanation texts, and on confirm sends the take-off-mail/hide-profile request with the
 * config's password and the server id of the parent's current reason.
 */
package com.galbeto.sdk.ui.fragment.cancelbilling;

import com.galbeto.sdk.R;

public class CSCompleteHideProfileFragment extends CSHideProfileTakeOffFragment{

    @Override
    protected void onConfirmClick(){
        String password = getConfig().getPassword();
        String reasonId = getRootFragment().getReason().getServerReasonId();
        getApplication().getNetworkManager().requestTakeOffMailHideProfile(password, false, true,reasonId);
    }

    @Override
    protected String getExplanationString(){
        return getString(R.string.cs_hide_profile_explanation_text);
    }

    @Override
    protected String getTitleText(){
        return getString(R.string.cs_enter_choose_option_hide_my_profile);
    }

    @Override
    protected String getSubtitleText(){
        return getString(R.string.cs_hide_profile_what_happens);
    }

}
