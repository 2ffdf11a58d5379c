/*
 * Central point for showing and dismissing dialog fragments on whichever activity was last passed
 * to setActivity. A single instance is created lazily from the application context and keeps the
 * application and its network manager. Most show methods build a dialog (often a DefaultDialog
 * with a contract for button callbacks) and pass it with a tag to showDialog. showDialog skips the
 * dialog when there is no activity or a fragment with that tag already exists, so each tag appears
 * at most once. The remarketing, SMS chat, add-phone and one-click dialogs call show on the
 * fragment manager directly instead.
 */
package com.galbeto.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.ui.dialog.AddPhoneDialog;
import com.galbeto.sdk.ui.dialog.DatePickerDialog;
import com.galbeto.sdk.ui.dialog.DefaultDialog;
import com.galbeto.sdk.ui.dialog.DefaultProgressDialog;
import com.galbeto.sdk.ui.dialog.EditDescriptionDialog;
import com.galbeto.sdk.ui.dialog.EditLocationDialog;
import com.galbeto.sdk.ui.dialog.FunnelScreennameDialog;
import com.galbeto.sdk.ui.dialog.GenderPickerDialog;
import com.galbeto.sdk.ui.dialog.InfoConfirmDialog;
import com.galbeto.sdk.ui.dialog.OneClickDialog;
import com.galbeto.sdk.ui.dialog.PaymentBannerDialog;
import com.galbeto.sdk.ui.dialog.RemarketingDialog;
import com.galbeto.sdk.ui.dialog.ReportedProfileDialog;
import com.galbeto.sdk.ui.dialog.RestorePasswordDialog;
import com.galbeto.sdk.ui.dialog.ReviewDialog;
import com.galbeto.sdk.ui.dialog.SmsChatDialog;
import com.galbeto.sdk.ui.widget.EditableProfileItem;
import com.galbeto.sdk.util.Debug;

import java.util.ArrayList;

import tn.phoenix.api.actions.SmsAction;
import tn.phoenix.api.data.BannerListData;
import tn.phoenix.api.data.Property;

/**
 * Many members exist only for callers of the SDK, which is why unused-declaration warnings are
 * suppressed.
 */
@SuppressWarnings("UnusedDeclaration")
public class DialogHelper {

    /**
     * Host activity for every dialog. It is null until setActivity is called, and methods that
     * dereference it without a check throw NullPointerException in that state.
     */
    protected FragmentActivity activity;

    /**
     * Taken from the application in the constructor.
     */
    protected NetworkManager networkManager;

    protected DatingApplication application;

    /**
     * Lazily created shared instance. Once set, it is never replaced.
     */
    private static DialogHelper instance;

    /**
     * Tag shared by showLocationDisabledDialog and its default negative handler, so that handler
     * can find and dismiss the same dialog.
     */
    private static String LOCATION_ERROR_TAG = "LocationError";

    private static final String REMARKETING_DIALOG_TAG = "REMARKETING_DIALOG";

    private static final String MAINTENANCE_ERROR_TAG = "MaintenanceError";

    /**
     * Only the first call uses its context to build the instance. Later calls return the cached
     * object and ignore their argument.
     */
    public static DialogHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DialogHelper(context);
        }

        return instance;
    }

    /**
     * The context's application context is cast to DatingApplication, so the host application must
     * be that type or a ClassCastException is thrown.
     */
    protected DialogHelper(Context context) {
        application = (DatingApplication) context.getApplicationContext();
        networkManager = application.getNetworkManager();
    }

    /**
     * Replaces the target activity for all later calls. Calling it again from the next activity
     * keeps dialogs from attaching to a stale one.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * All dialogs must be shown by this method to be able to prevent dialog creation when activity is destroyed
     * WARNING! do not use any async callback inside of this method.
     */
    public final void showDialog(DialogFragment dialog, String dialogTag) {
        // All three checks must pass: an activity exists, it has a fragment manager, and nothing
        // is registered under dialogTag yet. Otherwise the dialog is silently dropped.
        if (activity != null &&
                activity.getSupportFragmentManager() != null &&
                activity.getSupportFragmentManager().findFragmentByTag(dialogTag) == null) {
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            // If show() throws IllegalStateException, the dialog is not shown. The error is logged
            // and the stack trace printed instead of crashing the caller.
            try {
                dialog.show(fragmentTransaction, dialogTag);
            } catch (IllegalStateException e) {
                Debug.logE("DialogHelper", "dialog.show() thrown an exception. Dialog is called from onActivityResult?");
                e.printStackTrace();
            }
        }
    }

    public final void hideDialog(String dialogTag) {
        if (activity == null) {
            return;
        }
        // The found fragment is cast to DialogFragment, so a non-dialog fragment under the same
        // tag throws ClassCastException.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Same as the tag-only overload but works on a given activity instead of the stored one. A
     * null activity is ignored.
     */
    public final void hideDialog(FragmentActivity activity, String dialogTag) {
        if (activity != null) {
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * With a message only, the chain sets title null, one POSITIVE button and cancelable true. For
     * example, ("err", null, "Failed") ends in getDefaultDialog(null, "Failed", POSITIVE) shown
     * under "err".
     */
    public final void showDefaultDialog(String tag, DefaultDialog.DialogContract dialogContract, String message) {
        showDefaultDialog(tag, dialogContract, null, message);
    }

    public final void showDefaultDialog(String tag, DefaultDialog.DialogContract dialogContract, String title, String message) {
        showDefaultDialog(tag, dialogContract, title, message, DefaultDialog.ButtonType.POSITIVE);
    }

    /**
     * Fills in isCancelable = true and forwards the caller's buttons unchanged.
     */
    public void showDefaultDialog(String tag, DefaultDialog.DialogContract dialogContract, String title, String message, DefaultDialog.ButtonType... button) {
        showDefaultDialog(tag, dialogContract, title, message, true, button);
    }

    /**
     * Shows default AlertDialog.
     *
     * @param tag            tag which is used to show only one dialog with the same tag.
     * @param dialogContract contract, can be null.
     * @param title          title, can be null.
     * @param message        message.
     * @param isCancelable   if true dialog is cancelable.
     */
    public void showDefaultDialog(String tag, DefaultDialog.DialogContract dialogContract, String title, String message, boolean isCancelable, DefaultDialog.ButtonType... button) {
        // The contract is set after the dialog is built and before it is shown, so a null contract
        // just leaves the dialog without callbacks.
        DefaultDialog dialog = getDefaultDialog(title, message, button);
        dialog.setContract(dialogContract);
        dialog.setCancelable(isCancelable);
        showDialog(dialog, tag);
    }

    public final void showProgressDialog(String tag, String message) {
        // Checks the tag before building the dialog, so no progress dialog object is created when
        // one with that tag is already shown.
        if (!isDialogAlreadyShown(tag)) {
            showProgressDialog(tag, null, message);
        }
    }

    /**
     * Dereferences activity without a null check, unlike showDialog.
     */
    protected boolean isDialogAlreadyShown(String tag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment sameDialog = fm.findFragmentByTag(tag);
        return sameDialog != null;
    }

    /**
     * Show progress dialog. (This dialog isn't cancelable)
     *
     * @param tag     - tag of progress dialog which used in dialog.show() method.
     * @param message - message which will dispalyed on progress dialog
     */
    public void showProgressDialogNotCancelable(String tag, String message) {
        // Passes a null title. Setting cancelable to false makes back presses and outside taps
        // ignored, so the caller must hide it by tag.
        DefaultProgressDialog progressDialog = DefaultProgressDialog.newInstance(null, message);
        progressDialog.setCancelable(false);

        showDialog(progressDialog, tag);
    }

    /**
     * Relies on showDialog alone for the duplicate-tag check.
     */
    public final void showProgressDialog(String tag, String title, String message) {
        DefaultProgressDialog progressDialog = DefaultProgressDialog.newInstance(title, message);

        showDialog(progressDialog, tag);
    }

    public void showDatePicker(long timeInMillis, DatePickerDialog.DatePickerContract datePickerContract) {
        DatePickerDialog dialog = createDatePickerDialog(timeInMillis);
        dialog.setDatePickerContract(datePickerContract);

        // With a null tag, the date picker can't be found or hidden later by tag.
        showDialog(dialog, null);
    }

    public void showDatePicker(long timeInMillis, DatePickerDialog.DatePickerContract datePickerContract, int maxYear, int minYearOffset) {
        DatePickerDialog dialog = createDatePickerDialog(timeInMillis, maxYear, minYearOffset);
        dialog.setDatePickerContract(datePickerContract);

        showDialog(dialog, null);
    }

    private DatePickerDialog createDatePickerDialog(long timeInMillis) {
        // Passes 0 for both maxYear and minYearOffset. How zeros are read is left to
        // DatePickerDialog.newInstance.
        return createDatePickerDialog(timeInMillis, 0, 0);
    }

    /**
     * Protected so subclasses can return a customised picker. Both showDatePicker overloads go
     * through it.
     */
    protected DatePickerDialog createDatePickerDialog(long timeInMillis, int maxYear, int minYearOffset) {
        return DatePickerDialog.newInstance(timeInMillis, maxYear, minYearOffset);
    }

    public void showDefaultError() {
        // Uses the generic retry message with no tag, no contract and the default POSITIVE button.
        showDefaultDialog(null, null, activity.getString(R.string.error_occurred_try_again));
    }

    public void showDefaultError(String message) {
        this.showDefaultDialog(null, null, message);
    }

    public void showConnectionProblem(DefaultDialog.DialogContract dialogContract) {
        // Built empty and filled by setters. It cannot be cancelled, so the user must press a
        // button and the contract decides what happens next.
        DefaultDialog dialog = getDefaultDialog();
        dialog.setMessage(activity.getString(R.string.error_no_network));
        dialog.setContract(dialogContract);
        dialog.setCancelable(false);
        showDialog(dialog, null);
    }

    public void showIncorrectPassword() {
        // Both strings are read from the current activity before the dialog is built.
        String title = activity.getString(R.string.dialog_incorrect_password_title);
        String message = activity.getString(R.string.dialog_incorrect_password_message);
        showDefaultDialog(null, null, title, message);
    }


    public void showRestorePassword(String currentEmail) {
        RestorePasswordDialog restorePassworddialog = new RestorePasswordDialog();
        // The current email travels as the "email" argument. The dialog's class simple name is its
        // tag, so only one can be open at a time.
        Bundle b = new Bundle();
        b.putString("email", currentEmail);
        restorePassworddialog.setArguments(b);
        showDialog(restorePassworddialog, RestorePasswordDialog.class.getSimpleName());

    }

    public void showReviewDialog(ReviewDialog.FromType from) {
        ReviewDialog reviewDialog = new ReviewDialog();
        Bundle b = new Bundle();
        // The enum is stored as its ordinal. Reordering FromType constants changes which value the
        // dialog reads back.
        b.putInt(ReviewDialog.FROM_KEY, from.ordinal());
        reviewDialog.setArguments(b);
        showDialog(reviewDialog, "ReviewDialog");
    }

    public void showLocationDisabledDialog(DefaultDialog.DialogContract dialogContract) {
        // Two buttons whose labels are replaced with yes/no text right after creation.
        DefaultDialog dialog = getDefaultDialog(null, activity.getString(R.string.dialog_location_error_message), DefaultDialog.ButtonType.POSITIVE, DefaultDialog.ButtonType.NEGATIVE);
        dialog.setNegativeButtonText(activity.getString(R.string.no));
        dialog.setPositiveButtonText(activity.getString(R.string.yes));
        // When no contract is given, a fallback is used: positive does nothing, neutral does
        // nothing, and negative dismisses the dialog through LOCATION_ERROR_TAG.
        dialog.setContract(dialogContract == null ? new DefaultDialog.DialogContract() {

            @Override
            public void onPositiveButtonClicked(String inputText) {
                if (activity != null) {
                }
            }

            @Override
            public void onNeutralButtonClicked() {
            }

            @Override
            public void onNegativeButtonClicked() {
                hideDialog(LOCATION_ERROR_TAG);
            }
        } : dialogContract);
        // The fixed tag both prevents duplicates and lets the fallback negative handler find this
        // dialog.
        showDialog(dialog, LOCATION_ERROR_TAG);
    }

    public void showMaintenanceError() {
        DefaultDialog dialog = getDefaultDialog(null, activity.getString(R.string.dialog_maintenance), DefaultDialog.ButtonType.POSITIVE);
        dialog.setPositiveButtonText(activity.getString(R.string.ok));
        dialog.setContract(new DefaultDialog.DialogContract() {

            @Override
            public void onPositiveButtonClicked(String inputText) {
                if (activity != null) {
                    // Pressing OK ends the whole process through System.exit(0) rather than just
                    // closing the dialog.
                    System.exit(0);
                }
            }

            @Override
            public void onNeutralButtonClicked() {
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });
        // Not cancelable, so OK (and the exit) is the only way out.
        dialog.setCancelable(false);
        showDialog(dialog, MAINTENANCE_ERROR_TAG);
    }

    /**
     * Resolves against the stored activity, so it needs setActivity first.
     */
    private String getString(int resId) {
        return activity.getString(resId);
    }

    public void showRemarketingDialog(RemarketingManager.RemarketingPlacement placement, String userId) {
        showRemarketingDialog(placement, userId, false);
    }

    /**
     * A dialog is shown only when the remarketing manager reports banners for this placement and
     * no remarketing dialog is already attached.
     */
    public void showRemarketingDialog(RemarketingManager.RemarketingPlacement placement, String userId, boolean closeOnlyAfterImageLoaded) {
        if (application.getRemarketingManager().isBannersAvailable(placement)
                && activity.getSupportFragmentManager().findFragmentByTag(REMARKETING_DIALOG_TAG) == null) {
            RemarketingDialog restorePassworddialog = new RemarketingDialog();
            restorePassworddialog.setUserId(userId);
            restorePassworddialog.setPlacement(placement);
            displayRemarketingDialog(restorePassworddialog, closeOnlyAfterImageLoaded);
        }
    }

    public void showRemarketingDialog(BannerListData bannerListData) {
        // Uses banner data that was already fetched, so the only condition is that no remarketing
        // dialog is attached.
        if (activity.getSupportFragmentManager().findFragmentByTag(REMARKETING_DIALOG_TAG) == null) {
            RemarketingDialog restorePassworddialog = new RemarketingDialog();
            restorePassworddialog.setBannerListData(bannerListData);
            displayRemarketingDialog(restorePassworddialog, false);
        }
    }

    private void displayRemarketingDialog(RemarketingDialog remarketingDialog, boolean showCloseDialogButtonAfterImageLoaded) {
        // Shown straight through the fragment manager under REMARKETING_DIALOG_TAG. The
        // close-button flag is set after show has been requested.
        remarketingDialog.show(activity.getSupportFragmentManager(), REMARKETING_DIALOG_TAG);
        remarketingDialog.setCloseOnlyAfterImageLoaded(showCloseDialogButtonAfterImageLoaded);
    }


    public void showSearchPaymentBanner(String placeForBanner) {
        String message = getString(R.string.payment_banner_search_text);
        // Message text plus the placement string go to the dialog's constructor. The fixed tag
        // limits it to one at a time.
        showDialog(new PaymentBannerDialog(message, placeForBanner), "payment_banner");
    }

    /**
     * Both getDefaultDialog overloads are protected so subclasses can supply another
     * DefaultDialog, and every default-style dialog here is built through them.
     */
    protected DefaultDialog getDefaultDialog() {
        return DefaultDialog.newInstance();
    }

    protected DefaultDialog getDefaultDialog(String title, String message, DefaultDialog.ButtonType... buttons) {
        return DefaultDialog.newInstance(title, message, buttons);
    }

    public void showInfoConfirmDialog(User user) {
        showDialog(InfoConfirmDialog.newInstance(user), "dialog_info_confirm");
    }

    public void showFunnelScreennameDialog() {
        // Uses the same tag as the info-confirm dialog, so while one of the two is attached the
        // other is skipped.
        showDialog(new FunnelScreennameDialog(), "dialog_info_confirm");
    }

    public void showEditLocationDialog() {
        EditLocationDialog locationDialog = new EditLocationDialog();
        showDialog(locationDialog, null);
    }

    public final void showReportedProfileDialog(User user, ArrayList<Property> reportedMessages, String reasonIds){
        // Tag is the dialog's class simple name, giving at most one reported-profile dialog.
        ReportedProfileDialog dialog = new ReportedProfileDialog(user, reportedMessages, reasonIds);
        showDialog(dialog, dialog.getClass().getSimpleName());
    }

    private EditDescriptionDialog createEditDescriptionDialog(EditableProfileItem.OnEditFinishedListener updateFinishedListener){
        EditDescriptionDialog editDescriptionDialog = new EditDescriptionDialog();
        editDescriptionDialog.setUpdateFinishListener(updateFinishedListener);
        return editDescriptionDialog;
    }

    /**
     * Shown with a null tag. The listener is attached in createEditDescriptionDialog before
     * showing.
     */
    public void showEditDescriptionDialog(EditableProfileItem.OnEditFinishedListener updateFinishedListener){
        showDialog(createEditDescriptionDialog(updateFinishedListener), null);
    }


    public void showSmsChatDialog(User user, SmsAction.Place place) {
        SmsChatDialog smsChatDialog = new SmsChatDialog();
        Bundle params = new Bundle();
        // Arguments are keyed by class names: the Place enum as its ordinal and the user as a
        // Parcelable.
        params.putInt(SmsAction.Place.class.getName(), place.ordinal());
        params.putParcelable(User.class.getName(), user);
        smsChatDialog.setArguments(params);
        // Shown directly through the fragment manager, not through showDialog.
        smsChatDialog.show(activity.getSupportFragmentManager(), "SmsChatDialog");
    }
    
    public void showAddPhoneDialog() {
    	AddPhoneDialog addPhoneDialog = new AddPhoneDialog();
    	addPhoneDialog.show(activity.getSupportFragmentManager(), "AddPhoneDialog");
    }

    public void showOneClickDialog() {
    	OneClickDialog oneClickDialog = new OneClickDialog();
    	oneClickDialog.show(activity.getSupportFragmentManager(), "OneClickDialog");
    }

    public boolean isDialogShowing(String dialogTag){
        // A dialog counts as showing when a fragment with the tag is attached. The cast fails for
        // non-dialog fragments with that tag.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        return dialog != null;
    }

    public void showDefaultDialogNotCancelable(String message, DefaultDialog.DialogContract dialogContract) {
        // A single POSITIVE button with cancel disabled, so the contract's positive callback is
        // the only exit path.
        DefaultDialog dialog = getDefaultDialog(null, message, DefaultDialog.ButtonType.POSITIVE);
        dialog.setContract(dialogContract);
        dialog.setCancelable(false);
        showDialog(dialog, null);
    }


    public void showUpdateAppDialog() {
        // Null tag, used both as the dialog title argument and as the show tag.
        final String tag = null;

        final DefaultDialog dialog = getDefaultDialog(tag, getString(R.string.update_app_motivation), DefaultDialog.ButtonType.NEGATIVE, DefaultDialog.ButtonType.POSITIVE);
        // The contract overrides only positive and negative. Positive opens the store through the
        // fragment mediator and then dismisses. Negative dismisses first and then asks the
        // mediator to hide the application.
        dialog.setContract(new DefaultDialog.DefaultDialogContract() {

            @Override
            public void onPositiveButtonClicked(String inputText) {
                application.getFragmentMediator().showAndroidMarket();
                dialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                dialog.dismiss();
                application.getFragmentMediator().hideApplication();
            }
        });
        // Not cancelable, so the user must pick update or leave.
        dialog.setCancelable(false);
        showDialog(dialog, tag);

    }

    public void showGenderPickerDialog(GenderPickerDialog.GenderSelectionContract genderSelectionContract) {
        GenderPickerDialog genderPickerDialog = GenderPickerDialog.newInstance();
        genderPickerDialog.setGenderSelectionContract(genderSelectionContract);
        showDialog(genderPickerDialog, null);
    }

    public void showFacebookPermissionsRequestDialog(DefaultDialog.DialogContract authPermissionsDialogContract) {
        // Fixed tag so hideFacebookPermissionsRequestDialog can dismiss this same dialog. The
        // message comes from the application context, so it does not depend on the activity.
        showDefaultDialog("facebook_permissions_request",
                authPermissionsDialogContract,
                null,
                application.getString(R.string.facebook_auth_permission_declined),
                DefaultDialog.ButtonType.NEGATIVE,
                DefaultDialog.ButtonType.POSITIVE
        );
    }

    public void hideFacebookPermissionsRequestDialog() {
        hideDialog("facebook_permissions_request");
    }
}
