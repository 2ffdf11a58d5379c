/*
 * Abstract dialog fragment that asks the user for a phone number for SMS chat and sends it to the
 * server. onAttach caches the application's tracking and preference managers, and onViewCreated
 * binds the views and wires the save, cancel and age-checkbox listeners. Save validates the field,
 * swaps the form for a loading view, and either calls updatePhone or reports success at once. The
 * server reply reaches onServerAction only while the fragment is registered between onResume and
 * onPause. A failed reply restores the form through hideProgress. Subclasses supply the analytics
 * category, invocation place and success handling, and set user before these paths run.
 */
package com.galbeto.sdk.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.PreferenceManager;
import com.galbeto.sdk.manager.TrackingManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.SmsChatDataParcelable;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.LoadingView;

import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.actions.SmsAction;
import tn.phoenix.api.actions.UpdatePhoneAction;

public abstract class SmsDialog extends DialogFragment {

    /**
     * Compared with the locale from the user's SMS chat data to decide whether price, rate and
     * terms divider are shown.
     */
    protected static final String AUS_LOCALE = "AUS";
    protected static final String UK_LOCALE = "GBR";

    protected DatingApplication application;
    protected TrackingManager trackingManager;
    private PreferenceManager preferenceManager;
    private View photoBackground;
    protected ImageView userPhoto;
    protected LoadingView loadingView;
    protected EditText phoneNumber;
    protected TextView title;
    protected View warningView;
    protected View incorrectPhoneView;
    protected TextView priceDescription;
    protected TextView smsChatRate;
    protected Button saveButton;
    protected View termsDivider;
    /**
     * Not assigned here; the prefill, save and locale checks dereference it, so it must be set
     * before the view is created and before save is pressed.
     */
    protected User user;

    private CheckBox yearsConfirm;
    private TextView yearsConfirmText;

    /**
     * Label sent with the save click event; subclasses may override it to tag saves differently.
     */
    protected GATracking.Label getAnalyticsLabel() {
        return GATracking.Label.SAVE_BUTTON;
    }

    protected void trackCloseButtonClick() {
        trackingManager.trackEvent(getAnalyticsCategory(), GATracking.Action.CLICK, GATracking.Label.CANCEL);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Uses getActivity() rather than the parameter; both refer to the same activity once
        // super.onAttach has run.
        application = (DatingApplication) getActivity().getApplication();
        trackingManager = application.getTrackingManager();
        preferenceManager = application.getPreferenceManager();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Requested before the fragment's view is placed into the dialog window, because a window
        // accepts feature requests only before its content is set.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        super.onViewCreated(view, savedInstanceState);
        photoBackground = view.findViewById(R.id.user_photo_background);
        userPhoto = (ImageView) view.findViewById(R.id.user_photo);
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        phoneNumber = (EditText) view.findViewById(R.id.phone_number);
        title = (TextView) view.findViewById(R.id.title);
        warningView = view.findViewById(R.id.ic_warning);
        incorrectPhoneView = view.findViewById(R.id.incorrect_phone_number);
        priceDescription = (TextView) view.findViewById(R.id.price_description);
        termsDivider = view.findViewById(R.id.terms_divider);
        yearsConfirm = (CheckBox) view.findViewById(R.id.years_confirm);
        yearsConfirmText = (TextView) view.findViewById(R.id.years_confirm_text);
        smsChatRate = (TextView) view.findViewById(R.id.sms_chat_rate);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_button_cancel);
        saveButton = (Button) view.findViewById(R.id.dialog_button_save);
        saveButton.setOnClickListener(saveButtonListener);
        cancelBtn.setOnClickListener(cancelListener);
        // Runs after every view is bound, so the prefill and loading-view colour can use the
        // fields.
        initPhoneNumber();
        initProgressView();
        // Layouts without the age checkbox skip the listener and the link text, leaving save
        // gating to the rest of the flow.
        if (yearsConfirm != null) {
            yearsConfirm.setOnCheckedChangeListener(ageCheckerListener);
            initYearsConfirm();
        }
    }

    private void initYearsConfirm() {
        SpannableStringBuilder confirmText = getYearsConfirmText();
        yearsConfirmText.setText(confirmText, TextView.BufferType.SPANNABLE);
        yearsConfirmText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds "<over-18 text> <terms text>", with the whole terms part covered by a URLSpan whose
     * target is the sms_chats_terms string.
     */
    private SpannableStringBuilder getYearsConfirmText() {
        SpannableString termsLink = new SpannableString(getString(R.string.sms_chat_terms_and_conditions));
        termsLink.setSpan(new URLSpan(getString(R.string.sms_chats_terms)), 0, termsLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String over18Part = getString(R.string.sms_chat_over_18);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(over18Part);
        stringBuilder.append(" ");
        stringBuilder.append(termsLink);
        return stringBuilder;
    }

    private void initProgressView() {
        loadingView.setTextColor(getResources().getColor(R.color.Widget_Sms_Chat_Loading_View_Text));
    }

    /**
     * Prefills the field only when a non-empty stored MSISDN exists; otherwise the layout's own
     * content is kept.
     */
    protected void initPhoneNumber() {
        if (user != null && user.getVCard() != null && user.getVCard().getSmsChatDataParcelable() != null &&
                !TextUtils.isEmpty(user.getVCard().getSmsChatDataParcelable().getMsisdn())) {
            String msisdn = user.getVCard().getSmsChatDataParcelable().getMsisdn();
            phoneNumber.setText(msisdn);
        }
    }

    /**
     * Ties the save button to the checkbox: checked enables it and unchecked disables it.
     */
    private CompoundButton.OnCheckedChangeListener ageCheckerListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                saveButton.setEnabled(true);
            } else {
                saveButton.setEnabled(false);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registration is held only while resumed, and onPause removes every action this fragment
        // registered.
        application.getNetworkManager().registerServerAction(this, UpdatePhoneAction.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        application.getNetworkManager().unregisterServerActions(this);
    }

    // Receives UpdatePhoneAction results from the network manager while registered
    private void onServerAction(UpdatePhoneAction updatePhoneAction) {
        if (updatePhoneAction.isSuccess()) {
            phoneUpdateSuccess();
        } else {
            processServerError(updatePhoneAction);
        }
    }

    /**
     * Hides the loading view first so the form is usable again. The server's first meta message is
     * shown when non-empty, otherwise a generic error. It expects the action to carry a response
     * with meta.
     */
    protected void processServerError(ServerAction serverAction) {
        hideProgress();
        String firstMessage = serverAction.getResponse().getMeta().getFirstMessage();
        if (!TextUtils.isEmpty(firstMessage)) {
            Toast.makeText(getActivity(), firstMessage, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_LONG).show();
        }
    }

    protected abstract void phoneUpdateSuccess();

    protected abstract GATracking.Category getAnalyticsCategory();

    protected abstract SmsAction.Place getInvocationPlace();

    private View.OnClickListener saveButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click is tracked before validation, so empty submissions are counted too.
            trackingManager.trackEvent(getAnalyticsCategory(), GATracking.Action.CLICK, getAnalyticsLabel());
            // Only emptiness is checked; any non-empty text goes on to the server.
            if (TextUtils.isEmpty(phoneNumber.getText().toString())) {
                warningView.setVisibility(View.VISIBLE);
                incorrectPhoneView.setVisibility(View.VISIBLE);
            } else {
                warningView.setVisibility(View.GONE);
                incorrectPhoneView.setVisibility(View.GONE);
                processUserPhone();
            }
        }

        // Compares the stored number with the typed one. A null or empty old number sends "" as
        // old. A differing number sends both. An equal number skips the network and calls
        // phoneUpdateSuccess while the loading view is already showing. For example, old "123" and
        // new "123" never reaches the server. It requires user, its vCard and its SMS chat data to
        // be non-null.
        private void processUserPhone() {
            String oldPhone = user.getVCard().getSmsChatDataParcelable().getMsisdn();
            String newPhone = phoneNumber.getText().toString();
            showProgress();
            if (TextUtils.isEmpty(oldPhone)) {
                application.getNetworkManager().updatePhone("", newPhone, getInvocationPlace());
            } else if (!oldPhone.equals(newPhone)) {
                application.getNetworkManager().updatePhone(oldPhone, newPhone, getInvocationPlace());
            } else {
                phoneUpdateSuccess();
            }
        }
    };

    /**
     * Protected so subclasses can attach it to their own close controls; trackCloseButtonClick may
     * be overridden to change the event.
     */
    protected View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            trackCloseButtonClick();
            dismiss();
        }
    };

    /**
     * Replaces the form with the loading view. Optional views are null-checked because a layout
     * may lack them. The photo background becomes INVISIBLE rather than GONE, so its space stays
     * reserved.
     */
    protected void showProgress() {
        userPhoto.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        hidePhoneSection();

        loadingView.setLoadingState(true);
        loadingView.setVisibility(View.VISIBLE);
        if (photoBackground != null) {
            photoBackground.setVisibility(View.INVISIBLE);
        }
        if (termsDivider != null) {
            termsDivider.setVisibility(View.GONE);
        }
        if (priceDescription != null) {
            priceDescription.setVisibility(View.GONE);
        }
        hideRate();
        hideYearsConfirm();
    }

    private void hideRate() {
        if (smsChatRate != null) {
            smsChatRate.setVisibility(View.GONE);
        }
    }

    protected void hidePhoneSection() {
        phoneNumber.setVisibility(View.GONE);
        warningView.setVisibility(View.GONE);
        incorrectPhoneView.setVisibility(View.GONE);
    }

    /**
     * Restores the form. The divider and rate line appear only for AUS or GBR locales, while the
     * price description shows whenever present. Save is re-enabled, and the phone warnings are
     * cleared.
     */
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
        userPhoto.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        phoneNumber.setVisibility(View.VISIBLE);
        warningView.setVisibility(View.GONE);
        incorrectPhoneView.setVisibility(View.GONE);
        saveButton.setEnabled(true);
        if (photoBackground != null) {
            photoBackground.setVisibility(View.VISIBLE);
        }
        if (termsDivider != null) {
            termsDivider.setVisibility(showPriceDescription() ? View.VISIBLE : View.GONE);
        }
        if (priceDescription != null) {
            priceDescription.setVisibility(View.VISIBLE);
        }
        if (showPriceDescription()) {
            showRate();
        }
        showYearsConfirm();
    }

    protected void showRate() {
        if (smsChatRate != null) {
            smsChatRate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only for "AUS" or "GBR"; any other value, including null, gives false. It needs the
     * user's SMS chat data to be present.
     */
    private boolean showPriceDescription() {
        SmsChatDataParcelable smsChatDataParcelable = user.getVCard().getSmsChatDataParcelable();
        String locale = smsChatDataParcelable.getLocale();
        return AUS_LOCALE.equals(locale) || UK_LOCALE.equals(locale);
    }

    /**
     * Picks the price text by locale and referrer. With a referrer only the price text changes.
     * Without one, the rate line is also shown with its locale text. Any other locale hides the
     * divider and rate and leaves the price text untouched. Unlike the show and hide helpers, it
     * assumes the price, rate and divider views exist.
     */
    protected void initSplits() {
        SmsChatDataParcelable smsChatDataParcelable = user.getVCard().getSmsChatDataParcelable();
        String locale = smsChatDataParcelable.getLocale();
        if (AUS_LOCALE.equals(locale) && hasReferrer()) {
            priceDescription.setText(R.string.sms_price_aus);
        } else if (AUS_LOCALE.equals(locale)) {
            priceDescription.setText(R.string.sms_price_aus_no_referrer);
            smsChatRate.setVisibility(View.VISIBLE);
            smsChatRate.setText(R.string.sms_chat_rate_aus);
        } else if (UK_LOCALE.equals(locale) && hasReferrer()) {
            priceDescription.setText(R.string.sms_price_uk);
        } else if (UK_LOCALE.equals(locale)) {
            priceDescription.setText(R.string.sms_price_uk_no_referrer);
            smsChatRate.setVisibility(View.VISIBLE);
            smsChatRate.setText(R.string.sms_chat_rate_uk);
        } else {
            termsDivider.setVisibility(View.GONE);
            smsChatRate.setVisibility(View.GONE);
        }

    }

    protected void hideYearsConfirm() {
        if (yearsConfirm != null) {
            yearsConfirm.setVisibility(View.GONE);
        }
        if (yearsConfirmText != null) {
            yearsConfirmText.setVisibility(View.GONE);
        }
    }

    protected void showYearsConfirm() {
        if (yearsConfirm != null) {
            yearsConfirm.setVisibility(View.VISIBLE);
        }
        if (yearsConfirmText != null) {
            yearsConfirmText.setVisibility(View.VISIBLE);
        }
    }

    protected boolean hasReferrer() {
        // A referrer counts as present when the stored referrer key is non-empty.
        return !TextUtils.isEmpty(preferenceManager.getKeyReferrer());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With no dialog, for example when embedded in a layout, this stops the base class from
        // trying to place the view into a dialog window.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }
}
