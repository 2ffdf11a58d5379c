/*
 * A dialog without a title that shows a message and a single button leading to the payment page.
 * The text and payment action passed to the constructor are stored in the arguments, read back in
 * onCreate and used when the view is bound. Pressing the button opens the payment page for that
 * action, tracks it as a payment from search and closes the dialog.
 */
package com.galbeto.sdk.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.GATracking;

public class PaymentBannerDialog extends DialogFragment {

    private static final String ARG_TEXT = "text";
    private static final String ARG_PAYMENT_ACTION = "payment_action";

    private String text;
    private String paymentAction;

    /**
     * The fragment manager uses this empty constructor to recreate the dialog, and it restores the
     * arguments that were set earlier.
     */
    public PaymentBannerDialog() {
    }

    /**
     * The text and action are kept in the fragment arguments, so a dialog recreated by the
     * fragment manager has them too.
     */
    public PaymentBannerDialog(String text, String paymentAction) {
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        args.putString(ARG_PAYMENT_ACTION, paymentAction);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
        text = getArguments().getString(ARG_TEXT);
        paymentAction = getArguments().getString(ARG_PAYMENT_ACTION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_payment_banner, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView messageView = (TextView) getView().findViewById(R.id.payment_banner_text);
        messageView.setText(text);

        View button = getView().findViewById(R.id.payment_banner_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application is looked up at click time, through the activity the dialog is
                // attached to.
                DatingApplication application = (DatingApplication) getActivity().getApplication();
                application.getPaymentManager().showPaymentPage(paymentAction);
                // The label is always PAYMENT_FROM_SEARCH, whatever action was passed in.
                application.getPaymentManager().trackPaymentAction(GATracking.Label.PAYMENT_FROM_SEARCH);
                dismiss();
            }
        });
    }

}
