/*
 * Shows a user who has already been reported, with the previous report reason. The user can report
 * again through the report-user screen, or cancel the existing report through the network manager.
 * The user, reasons and reason id come only from the constructor; when the user is null, the view
 * is not filled in and the dialog dismisses itself. While resumed, it is registered for
 * ReportUserAction results. onServerAction hides the progress, closes the dialog and shows either
 * a cancellation message or the default error.
 */
package com.galbeto.sdk.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.ui.activity.BaseActivity;
import com.galbeto.sdk.ui.widget.SquareUserPhotoSection;

import java.util.ArrayList;

import tn.phoenix.api.actions.reportUser.ReportUserAction;
import tn.phoenix.api.data.Property;

public class ReportedProfileDialog extends DialogFragment {

    private DatingApplication application;
    private BaseActivity activity;
    private User user;
    private String currentReasonId;
    private ArrayList<Property> reportReasons;

    /**
     * Leaves the user, reasons and reason id null; onViewCreated then skips init and
     * onActivityCreated dismisses.
     */
    public ReportedProfileDialog() {
    }

    public ReportedProfileDialog(User user, ArrayList<Property> reportReasons,
                                 String currentReasonId) {
        this.user = user;
        this.currentReasonId = currentReasonId;
        this.reportReasons = reportReasons;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseActivity) getActivity();

        if (user == null) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_Report);

        // The cast requires the application class to be DatingApplication.
        application = (DatingApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_reported_profile, container, false);
    }

    /**
     * Needs a non-null user and an inflated view; onViewCreated calls it only after the null
     * check.
     */
    protected void init() {

        VCard vCard = user.getVCard();

        SquareUserPhotoSection avatar = (SquareUserPhotoSection) getView().findViewById(R.id.user_avatar);
        TextView screenNameTV = (TextView) getView().findViewById(R.id.user_screenname);
        TextView locationTv = (TextView) getView().findViewById(R.id.user_location);

        avatar.bindData(user);
        // Produces "screen name, age" and "city, country" from the vCard.
        screenNameTV.setText(vCard.getScreenName() + ", " + vCard.getAge());
        locationTv.setText(vCard.getCity() + ", " + vCard.getCountry());

        TextView message = (TextView) getView().findViewById(R.id.dialog_message);

        String rawString = getString(R.string.report_user_dialog_reported_previous_reason);
        // Fills the format placeholder with the matching reason's title; getReasonName returns
        // null when no reason id matches.
        message.setText(String.format(rawString, getReasonName(currentReasonId)));

        View reportButton = getView().findViewById(R.id.dialog_positive_button);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Opens the report screen with the same user, reason list and previous reason id,
                // then closes this dialog.
                application.getFragmentMediator().showReportUserFragment(user, reportReasons, currentReasonId);
                dismiss();
            }
        });

        View cancelButton = getView().findViewById(R.id.dialog_negative_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress stays visible, and the dialog stays open, until onServerAction
                // receives the cancellation result.
                activity.showActionBarProgress(true);
                application.getNetworkManager().cancelReportUser(user.getId());
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (user != null) {
            init();
        }
    }

    /**
     * Hides the action bar progress, closes the dialog and shows the result of the report cancellation.
     */
    public void onServerAction(ReportUserAction action) {

        activity.hideActionBarProgress();

        dismiss();

        // The dialog is already dismissed here, so the outcome is shown through the application's
        // dialog helper.
        if (action.isSuccess()) {
            application.getDialogHelper()
                    .showDefaultDialog(null, null, getResources().getString(R.string.report_user_dialog_cancelled_text));
        } else {
            application.getDialogHelper().showDefaultError();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only while resumed; onPause removes it.
        application.getNetworkManager().registerServerAction(this, ReportUserAction.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        application.getNetworkManager().unregisterServerAction(this, ReportUserAction.class);
    }

    /**
     * Linear search for the reason whose id equals the given one; returns its title with HTML
     * markup removed via Html.fromHtml, or null when none matches. Requires reportReasons to be
     * non-null.
     */
    public String getReasonName(String currentReasonId) {
        String reasonName = null;

        for (int i = 0; i < reportReasons.size(); ++i) {
            if (reportReasons.get(i).getId().equals(currentReasonId)) {
                reasonName = Html.fromHtml(reportReasons.get(i).getTitle()).toString();
                break;
            }
        }
        return reasonName;
    }
}
