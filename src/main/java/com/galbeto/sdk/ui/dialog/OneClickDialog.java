/*
 * An SmsDialog subclass that offers one-click SMS payment at the fixed price shown on screen. It
 * reuses the parent's phone entry flow. Once the parent reports a successful phone update, it
 * starts one-click payment and waits for StartOneClickAction, for which it is registered between
 * onResume and onPause. It closes itself when the current user lacks SMS chat data or when the
 * start succeeds, and it passes failures to the parent's processServerError.
 */
package com.galbeto.sdk.ui.dialog;

import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.activity.MainActivity;

import tn.phoenix.api.actions.SmsAction;
import tn.phoenix.api.actions.StartOneClickAction;

public class OneClickDialog extends SmsDialog {

    private static final String PRICE = "$ 2.99";

    private TextView price;
    private TextView description;
    private View subtitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page view is tracked each time the view is created.
        trackingManager.trackPageView(GATracking.Pages.ONE_CLICK_DIALOG);
        return inflater.inflate(R.layout.dialog_one_click, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        price = (TextView) view.findViewById(R.id.price);
        description = (TextView) view.findViewById(R.id.description);
        subtitle = view.findViewById(R.id.subtitle);

        // On the Nexus S model, the parent's user photo view shows a device-specific logo instead.
        if (!TextUtils.isEmpty(Build.MODEL) && Build.MODEL.equals("Nexus S")) {
            userPhoto.setImageResource(R.drawable.one_click_logo_nexus);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        User currentUser = application.getUserManager().getCurrentUser();
        // Dismisses unless the current user has a VCard with SMS chat data. Otherwise that user
        // becomes the user field shared with the parent.
        if (currentUser == null || currentUser.getVCard() == null || currentUser.getVCard().getSmsChatDataParcelable() == null) {
            dismiss();
        } else {
            user = currentUser;
            initUI();
        }
    }

    private void initUI() {
        if (user == null || user.getVCard() == null || user.getVCard().getSmsChatDataParcelable() == null) {
            dismiss();
        } else {
            Spannable priceText = new SpannableString(getString(R.string.sms_price_pattern, PRICE));
            // The span covers characters 0 to PRICE.length(), which is six for "$ 2.99". The style
            // therefore lands on the price only if the pattern begins with it.
            priceText.setSpan(new TextAppearanceSpan(getActivity(), R.style.OneClickPrice), 0, PRICE.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            price.setText(priceText);
            description.setText(getString(R.string.one_click_description));
        }
    }

    /**
     * Reports AFTER_PAYMENT to the parent's SMS flow as the place this dialog was invoked from.
     */
    @Override
    protected SmsAction.Place getInvocationPlace() {
        return SmsAction.Place.AFTER_PAYMENT;
    }

    @Override
    protected GATracking.Category getAnalyticsCategory() {
        return GATracking.Category.ONE_CLICK;
    }

    @Override
    public void onResume() {
        super.onResume();
        application.getNetworkManager().registerServerAction(this, StartOneClickAction.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        application.getNetworkManager().unregisterServerActions(this);
    }

    @Override
    protected void phoneUpdateSuccess() {
        application.getNetworkManager().startOneClick();
    }

    @SuppressWarnings("unused")
    private void onServerAction(StartOneClickAction startOneClickAction) {
        ((MainActivity) getActivity()).hideActionBarProgress();
        // The action bar progress is hidden before the result is checked, and a successful start
        // closes the dialog.
        if (startOneClickAction.isSuccess()) {
            dismiss();
        } else {
            processServerError(startOneClickAction);
        }
    }

    @Override
    protected void showProgress() {
        super.showProgress();
        price.setVisibility(View.GONE);
        description.setVisibility(View.GONE);
        subtitle.setVisibility(View.GONE);
        saveButton.setEnabled(false);
    }

    @Override
    protected void hideProgress() {
        super.hideProgress();
        price.setVisibility(View.VISIBLE);
        description.setVisibility(View.VISIBLE);
        subtitle.setVisibility(View.VISIBLE);
        saveButton.setEnabled(true);
    }

}
