/*
 * Shows a non-cancelable prompt asking the user to rate the app, with one button that opens the
 * store page and one that closes it. The caller passes a FromType ordinal under FROM_KEY in the
 * arguments, and onCreate turns it back into the enum. That enum's two labels decide which
 * tracking label each button click reports. The host activity is captured in onAttach and the
 * application in onActivityCreated, before initUI wires the buttons; each dismissal then posts a
 * dismissed event on the default bus.
 */
package com.galbeto.sdk.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventDialogRateAppDismissed;
import com.galbeto.sdk.events.BusEventRateAppAccepted;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.ui.activity.BaseActivity;
import com.galbeto.sdk.util.WidgetUtil;

import de.greenrobot.event.EventBus;

public class ReviewDialog extends DialogFragment {

    /**
     * Each constant pairs the label tracked on accept with the one tracked on decline; the
     * arguments hold ordinal(), so reordering the constants changes which origin a stored value
     * maps to.
     */
    public enum FromType {

        LOGIN(GATracking.Label.RATE_APP_LOGIN_OK,GATracking.Label.RATE_APP_LOGIN_CANCEL),
        AFTER_PAYMENT(GATracking.Label.RATE_APP_AFTER_PAYMENT_OK,GATracking.Label.RATE_APP_AFTER_PAYMENT_CANCEL),
        AFTER_MESSAGE(GATracking.Label.RATE_APP_MESSAGE_OK,GATracking.Label.RATE_APP_MESSAGE_CANCEL);

        GATracking.Label positiveLabel;
        GATracking.Label negativeLabel;

        FromType(GATracking.Label positiveLabel, GATracking.Label negativeLabel) {
            this.positiveLabel = positiveLabel;
            this.negativeLabel = negativeLabel;
        }
    }

    /**
     * Argument key whose int value is a FromType ordinal read in onCreate.
     */
    public static String FROM_KEY = "FROM_KEY";

    private DatingApplication application;

    private FromType fromType;

    private BaseActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a BaseActivity; any other activity throws
        // ClassCastException here.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_review, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_Default);
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // A missing key reads as 0, which maps to LOGIN; a value outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException on the next line.
        int fromIndex = arguments.getInt(FROM_KEY);
        fromType = FromType.values()[fromIndex];
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        application = (DatingApplication) activity.getApplication();
        initUI();
    }

    private void initUI() {
        // Back presses and outside touches no longer close the dialog, so the two buttons or a
        // programmatic dismiss are the ways out.
        setCancelable(false);
        // The bool resource lets a resource configuration switch the title to a font loaded from
        // the app's assets.
        boolean needToUseCustomFont = getResources().getBoolean(R.bool.dialog_review_custom_font);
        if (needToUseCustomFont) {
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MyriadPro-BoldCond.otf");
            TextView tv = (TextView) getView().findViewById(R.id.dialog_rate_app_title);
            tv.setTypeface(tf);
        }
        Button buttonCloseReview = (Button) getView().findViewById(R.id.dialog_button_negative);
        Button buttonRateTheAppReview = (Button) getView().findViewById(R.id.dialog_rate_app_button);
        WidgetUtil.centerDialogContent(getDialog());

        buttonRateTheAppReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page, then announces and tracks acceptance before dismissing;
                // the dismissal also runs onDismiss, so accepting produces both the accepted and
                // the dismissed events.
                application.getFragmentMediator().showAndroidMarket();
                application.getEventBus().post(new BusEventRateAppAccepted());
                application.getTrackingManager().trackEvent(GATracking.Category.RATE_APP,GATracking.Action.CLICK, fromType.positiveLabel);
                dismiss();
            }
        });
        buttonCloseReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only tracks the origin's negative label and dismisses; no accepted
                // event is posted.
                application.getTrackingManager().trackEvent(GATracking.Category.RATE_APP, GATracking.Action.CLICK, fromType.negativeLabel);
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted with true on every dismissal, through EventBus.getDefault() rather than the
        // application bus used on accept, so listeners must be subscribed on the default bus to
        // receive it.
        BusEventDialogRateAppDismissed event = new BusEventDialogRateAppDismissed(true);
        EventBus.getDefault().post(event);
    }
}
