/*
 * Splits registration into two steps within one layout. The first step holds the fields that
 * isDataValid checks (birthday, email or phone, password), and the second an optional field that
 * asks for whichever of email or phone was not used as the login. Container heights are measured
 * on the first global layout, after which currentStep is shown without animation; later switches
 * animate between those heights on API 11 and above. Both the system back and the interface back
 * return from the second step to the first, and server errors about email or password also send
 * the user back to the first step.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.activity.BaseActivity;
import com.galbeto.sdk.ui.widget.util.ViewSwitchAnimator;
import com.galbeto.sdk.util.TelephonyHelper;
import com.galbeto.sdk.util.WidgetUtil;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

import tn.phoenix.api.actions.RegistrationAction;
import tn.phoenix.api.actions.ValidationAction;

public class TwoStepRegistrationFragment extends RegistrationFragment {

    /**
     * Keys of the server's error description map. Entries under "general" are skipped in
     * processServerException.
     */
    private static final String KEY_VALIDATION_ERROR_GENERAL = "general";
    private static final String KEY_VALIDATION_ERROR_EMAIL = "email";
    private static final String KEY_VALIDATION_ERROR_PASSWORD = "password";
    /**
     * Exact message texts compared with the first message under the email key.
     */
    private static final String KEY_VALIDATION_ERROR_EMAIL_REGISTERED = "This email is already registered.";
    private static final String KEY_VALIDATION_ERROR_EMAIL_INVALID = "Please enter a valid email address";

    private BaseActivity activity;

    private View firstStepContainer;
    private View secondStepContainer;
    private View labelOptionalPhone;

    /**
     * Measured in layoutListener; they stay 0 until the first layout pass.
     */
    private int firstContainerHeight;
    private int secondContainerHeight;

    private boolean withAnimation;

    public enum RegistrationStep {
        FIRST, SECOND
    }

    private RegistrationStep currentStep = RegistrationStep.FIRST;

    /**
     * Value offered for the optional field. It is filled in only when the field gains focus while
     * empty, and is then cleared so it is offered just once.
     */
    private String pendingOptionalFieldValue;

    /**
     * Runs once: it reads both heights, removes itself, then shows currentStep without animation,
     * which hides the other container. If the view is already gone it does nothing.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (getView() != null) {
                firstContainerHeight = firstStepContainer.getHeight();
                secondContainerHeight = secondStepContainer.getHeight();
                WidgetUtil.removeGlobalLayoutListener(getView(), this);

                showRegistrationStep(currentStep, false);
            }
        }
    };

    private View.OnFocusChangeListener optionalFieldFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final String text = optionalFieldEdit.getText().toString();

            // Text the user has already typed is never overwritten by the pending value.
            if (hasFocus && TextUtils.isEmpty(text) && pendingOptionalFieldValue != null) {
                optionalFieldEdit.setText(pendingOptionalFieldValue);
                pendingOptionalFieldValue = null;
            }
        }
    };

    /**
     * Hides the optional phone label whenever the field has text, including text set from
     * pendingOptionalFieldValue, and shows it again when the field is empty.
     */
    private TextWatcher optionalFieldTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s)) {
                labelOptionalPhone.setVisibility(View.GONE);
            } else {
                labelOptionalPhone.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_two_step_registration, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void initUI() {
        super.initUI();

        // Animation needs API 11 or above; this value is used for every later step change.
        withAnimation = Build.VERSION.SDK_INT >= 11;

        firstStepContainer = getView().findViewById(R.id.reg_first_step);
        secondStepContainer = getView().findViewById(R.id.reg_second_step);

        labelOptionalPhone = getView().findViewById(R.id.optional_phone_label);
        optionalFieldEdit.addTextChangedListener(optionalFieldTextWatcher);
        optionalFieldEdit.setOnFocusChangeListener(optionalFieldFocusListener);

        getView().findViewById(R.id.reg_button_next).setOnClickListener(nextStepClickListener);

        // Registered last, after both containers are found, because the listener reads their
        // heights.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Moves on only when the first-step checks pass; no request is sent to the server at this
     * point.
     */
    private View.OnClickListener nextStepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isDataValid()) {
                showRegistrationStep(RegistrationStep.SECOND, withAnimation);
            }
        }
    };

    /**
     * On the second step the press goes back to the first step and true marks it as handled. On
     * the first step false leaves the press to the caller.
     */
    @Override
    public boolean onBackPressed() {
        boolean result = false;
        switch (currentStep) {
            case FIRST:
                break;
            case SECOND:
                showRegistrationStep(RegistrationStep.FIRST, withAnimation);
                result = true;
                break;
        }
        return result;
    }

    private void requestFirstStepValidation() {
        showActionBarProgress(true);

        ValidationAction action = new ValidationAction(ValidationAction.ValidationScenario.EMAIL_PASSWORD);
        action.setEmail(loginInputSwitcher.getEmail());
        action.setPassword(getPassword());
        application.getNetworkManager().executePhoenixAction(action);
    }

    private boolean isDataValid() {
        return checkBirthdayDate() && checkEmailAndPhone(loginInputSwitcher) && checkPasswordField();
    }

    private boolean checkPasswordField() {
        EditText passField = (EditText) getView().findViewById(R.id.registration_password);
        return checkPasswordField(passField);
    }

    /**
     * Each direction passes the old and new containers with their heights, for example to SECOND
     * from firstContainerHeight to secondContainerHeight. The optional field is reset on every
     * entry to the second step, and currentStep is updated only after the switch.
     */
    private void showRegistrationStep(RegistrationStep step, boolean withAnimation) {
        switch (step) {
            case FIRST:
                switchContainers(secondStepContainer, firstStepContainer, secondContainerHeight, firstContainerHeight,
                        withAnimation);
                break;
            case SECOND:
                switchContainers(firstStepContainer, secondStepContainer, firstContainerHeight, secondContainerHeight,
                        withAnimation);
                initOptionalField();
                break;
            default:
                throw new InvalidParameterException("State not found: " + step);
        }

        currentStep = step;
    }

    /**
     * Text and the pending value are reset first so nothing carries over from an earlier visit. If
     * email is the login, the field asks for a phone and offers the phone input only when it is a
     * valid number; otherwise it asks for an email and offers the email input only when it is a
     * valid address.
     */
    private void initOptionalField() {
        optionalFieldEdit.setText("");
        pendingOptionalFieldValue = null;
        if (loginInputSwitcher.isActiveMailField()) {
            optionalFieldEdit.setHint(R.string.login_phone_hint);
            optionalFieldEdit.setInputType(InputType.TYPE_CLASS_PHONE);

            final String phone = loginInputSwitcher.getPhone();
            if (TelephonyHelper.isPhoneNumber(phone)) {
                pendingOptionalFieldValue = phone;
            }
        } else {
            optionalFieldEdit.setHint(R.string.login_mail_hint);
            optionalFieldEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            final String mail = loginInputSwitcher.getEmail();
            if (TelephonyHelper.isEmail(mail)) {
                pendingOptionalFieldValue = mail;
            }
        }
    }

    private void switchContainers(View oldContainer, View newContainer, int heightFrom, int heightTo,
                                  boolean withAnimation) {
        // The heights are used only by the animator. Without animation the old container is hidden
        // and the new one shown at once.
        if (withAnimation) {
            ViewSwitchAnimator.switchViews(oldContainer, newContainer, heightFrom, heightTo);
        } else {
            oldContainer.setVisibility(View.GONE);
            newContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void processInterfaceBackPress() {
        // On the first step the base back handling runs first. In either case the first step is
        // shown afterwards.
        switch (currentStep) {
            case FIRST:
                super.processInterfaceBackPress();
                break;
            case SECOND:
                break;
            default:
                throw new InvalidParameterException("Current state is unknown");
        }

        showRegistrationStep(RegistrationStep.FIRST, withAnimation);
    }

    /**
     * The optional field is checked only on the second step and only when it is not empty. An
     * empty field passes, while a value that isEmailOrPhoneValid rejects shows an error and fails
     * the check even if the base checks passed.
     */
    @Override
    protected boolean checkRequiredFields() {
        boolean result = super.checkRequiredFields();

        // in case we are on second step, validate optional field
        if (currentStep == RegistrationStep.SECOND) {
            final String optionalField = optionalFieldEdit.getText().toString();
            if (!TextUtils.isEmpty(optionalField)) {
                if (!isEmailOrPhoneValid(optionalField)) {
                    processValidationError(R.string.notification_email_or_phone_only, optionalFieldEdit);
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Walks the server's field errors, skipping "general". An email or password key sends the user
     * back to the first step. If the email key's first message is one of the two known texts, the
     * restore-password dialog opens with the login and the base handling is skipped. Otherwise,
     * after the loop, the base handling runs; for example {"password": [...]} shows the first step
     * and then calls super.
     */
    @Override
    protected void processServerException(RegistrationAction action) {
        HashMap<String, String[]> descriptions = action.getResponse().getMeta().getDescription();

        if (descriptions != null && descriptions.size() > 0) {
            for (Map.Entry<String, String[]> entry : descriptions.entrySet()) {
                final String key = entry.getKey();

                if (!key.equals(KEY_VALIDATION_ERROR_GENERAL)) {
                    if (key.equals(KEY_VALIDATION_ERROR_EMAIL) || key.equals(KEY_VALIDATION_ERROR_PASSWORD)) {
                        // in case we've got email or password error
                        showRegistrationStep(RegistrationStep.FIRST, withAnimation);
                    }

                    if (entry.getValue() != null && entry.getValue().length > 0) {

                        if (key.equals(KEY_VALIDATION_ERROR_EMAIL)
                                && (entry.getValue()[0].equals(KEY_VALIDATION_ERROR_EMAIL_REGISTERED)
                                || entry.getValue()[0].equals(KEY_VALIDATION_ERROR_EMAIL_INVALID))) {
                            String email = action.getLogin();
                            getDialogHelper().showRestorePassword(email);
                            return;
                        }
                    }
                }
            }
        }

        super.processServerException(action);
    }
}
