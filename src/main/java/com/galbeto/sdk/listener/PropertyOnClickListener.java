/*
 * Opens a profile-property dialog on click and records a tracking event for that property. The
 * constructor flag chooses between the MULTIPLE_EXTENDED choice mode and the default mode of the
 * two-argument newInstance; both calls pass 0 as the last argument. After the dialog is shown
 * through the application's dialog helper, trackPropertyAction maps the property type to a
 * tracking label.
 */
package com.galbeto.sdk.listener;

import android.content.Context;
import android.view.View;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.GeneralProfileProperty;
import com.galbeto.sdk.ui.dialog.ProfilePropertiesDialog;

public class PropertyOnClickListener implements View.OnClickListener {

    private GeneralProfileProperty property;
    private boolean isMultiplyChoice;
    private DatingApplication application;

    public PropertyOnClickListener(Context context, GeneralProfileProperty property,
            boolean isMultiplyChoice) {
        this.property = property;
        this.isMultiplyChoice = isMultiplyChoice;
        // Only the application context is kept, not the context that was passed in.
        application=((DatingApplication) context.getApplicationContext());
    }

    @Override
    public void onClick(View v) {

        ProfilePropertiesDialog dialog;
        if (isMultiplyChoice) {
            dialog = ProfilePropertiesDialog.newInstance(property, ProfilePropertiesDialog.ChoiceMode.MULTIPLE_EXTENDED, 0);
        } else {
            dialog = ProfilePropertiesDialog.newInstance(property, 0);
        }

        application.getDialogHelper().showDialog(dialog, null);
        trackPropertyAction();
    }

    private void trackPropertyAction() {

        // Types without a case below leave label null, and then nothing is tracked; for example,
        // any property type outside the seven listed produces no event.
        GATracking.Label label = null;

        switch (property.getType()) {
            case ABOUT_HEIGHT:
                label = GATracking.Label.HEIGHT_BUTTON;
                break;
            case ABOUT_BUILD:
                label = GATracking.Label.BODY_BUTTON;
                break;
            case ABOUT_FAMILY_STATUS:
                label = GATracking.Label.MATERIAL_STATUS_BUTTON;
                break;
            case ABOUT_SMOKER:
                label = GATracking.Label.SMOKE_BUTTON;
                break;
            case ABOUT_DRINK:
                label = GATracking.Label.DRINK_BUTTON;
                break;
            case ABOUT_CHILDREN:
                label = GATracking.Label.CHILDREN_BUTTON;
                break;
            case ABOUT_LOOKING_FOR:
                label = GATracking.Label.LOOKING_FOR_BUTTON;
                break;
        }

        if (label != null) {
            application.getTrackingManager().trackEvent(GATracking.Category.SELF_PROFILE,
                    GATracking.Action.CLICK, label);
        }
    }
}
