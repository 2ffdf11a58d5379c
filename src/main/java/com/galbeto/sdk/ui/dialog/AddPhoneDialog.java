/*
 * A phone-entry dialog built on SmsDialog that is reported as shown after login and is tracked
 * under the add-phone analytics category. Building the view needs a current user whose vCard
 * carries SMS chat data; without it the dialog dismisses itself at once. When the inherited
 * hasReferrer check is true, the rate and years-confirmation views are held back. The dialog
 * closes itself once the phone update succeeds.
 */
package com.galbeto.sdk.ui.dialog;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.SmsChatDataParcelable;
import com.galbeto.sdk.model.User;

import tn.phoenix.api.actions.SmsAction;

public class AddPhoneDialog extends SmsDialog {
    @Override public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Runs on every view creation, so a recreated dialog records another page view.
        trackingManager.trackPageView( GATracking.Pages.ADD_PHONE_DIALOG );
        return inflater.inflate( R.layout.dialog_add_phone, container, false );
    }

    @Override public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

        // Only the exact model string "Nexus S" gets the alternate logo; the emptiness check comes
        // before the equals call.
        if ( !TextUtils.isEmpty( Build.MODEL ) && Build.MODEL.equals( "Nexus S" ) )
            userPhoto.setImageResource( R.drawable.add_phone_logo_nexus );

        final User currentUser = application.getUserManager().getCurrentUser();
        // Returning here keeps initSplits and the locale lookup below from ever seeing a missing
        // user, vCard or SMS chat data.
        if ( currentUser == null || currentUser.getVCard() == null || currentUser.getVCard().getSmsChatDataParcelable() == null ) {
            dismiss();
            return;
        }

        user = currentUser;
        initSplits();

        final SmsChatDataParcelable smsChatData = user.getVCard().getSmsChatDataParcelable();
        final String locale = smsChatData.getLocale();

        // Both conditions must hold: a referrer alone, with another locale, leaves these views to
        // the showRate and showYearsConfirm overrides.
        if ( hasReferrer() && ( "AUS".equals( locale ) || "GBR".equals( locale ) ) ) {
            smsChatRate.setVisibility( View.GONE );
            hideYearsConfirm();
        }
    }

    @Override protected SmsAction.Place getInvocationPlace() {
        return SmsAction.Place.AFTER_LOGIN;
    }

    @Override protected GATracking.Category getAnalyticsCategory() {
        return GATracking.Category.ADD_PHONE;
    }

    @Override protected void phoneUpdateSuccess() {
        dismiss();
    }

    /**
     * Suppressed for any referrer, whatever the locale.
     */
    @Override protected void showYearsConfirm() {
        if ( !hasReferrer() )
            super.showYearsConfirm();
    }

    @Override protected void showRate() {
        if ( !hasReferrer() )
            super.showRate();
    }
}
