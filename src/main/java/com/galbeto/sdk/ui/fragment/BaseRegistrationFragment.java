/*
 * Base registration form that gathers contact, gender, birthday, screen name, password and an
 * optional field into one shared `RegistrationData` and submits it through `NetworkManager`.
 * `onCreate` caches the managers. `onActivityCreated` binds the views in `initUI` first, then
 * picks the data from fragment arguments (which also fires a registration at once), from saved
 * state, or from stored preferences. Widgets are filled only on fresh creation. The form is
 * written back to preferences on every stop and to the bundle on state save. The register button
 * validates the contact and birthday and checks the subclass hook `isRegistrationAllowed`, then
 * completes the data and sends it. A successful response stores login data in preferences.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Pair;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.manager.PreferenceManager;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.model.RegistrationData;
import com.galbeto.sdk.settings.ServerSettings;
import com.galbeto.sdk.ui.DialogHelper;
import com.galbeto.sdk.ui.dialog.DatePickerDialog;
import com.galbeto.sdk.ui.widget.GenderSelector;
import com.galbeto.sdk.ui.widget.LoginInputSwitcher;
import com.galbeto.sdk.util.CommonUtils;
import com.galbeto.sdk.util.TelephonyHelper;
import com.galbeto.sdk.util.Utils;
import com.galbeto.sdk.util.WidgetUtil;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tn.phoenix.api.data.ServerResponse;

public abstract class BaseRegistrationFragment extends BaseSocialFragment {

    private static final String TAG = "Registration fragment";
    /**
     * Default-locale language codes for which the phone number may be prefilled in place of the
     * email. Matching is exact, so only "en" qualifies.
     */
    private final String[] PHONE_FIELD_AVAILABLE_LANGUAGES = new String[]{"en"};
    protected EditText screenNameInput;
    protected TextView birthdayView;
    protected EditText optionalFieldEdit;
    protected LoginInputSwitcher loginInputSwitcher;
    protected AutoCompleteTextView locationInput;

    /**
     * Shared by the form, the birthday picker and the validators. It is null until
     * `initRegistrationData` runs.
     */
    protected RegistrationData registrationData;


    private GenderSelector genderView;

    private View registrationButton;

    private PreferenceManager preferenceManager;
    protected NetworkManager networkManager;

    /**
     * Null when the layout has no password field, which is why every password read is guarded.
     */
    private EditText etPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatingApplication app = (DatingApplication) getActivity().getApplication();
        // Cached here because `initRegistrationData` and `saveRegistrationData` depend on them
        // later in the lifecycle.
        preferenceManager = app.getPreferenceManager();
        networkManager = app.getNetworkManager();

    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);

        // Views must be bound before `fillData` writes into them and before the validators read
        // them.
        initUI();

        initRegistrationData(b);

        // Skipped on recreation so that the input the user already typed is not overwritten with
        // stored data.
        if (b == null) {
            fillData(registrationData);
        }
    }


    private void initRegistrationData(Bundle savedState) {
        // Existing data is kept when the object survives and only its view is recreated. The
        // preference copy is the last fallback.
        if (registrationData == null) {
            // get registration data from fragment args or saved state
            registrationData = checkData(getArguments(), savedState);
            // get registration data from preferences
            if (registrationData == null)
                registrationData = preferenceManager.getRegistrationPreferences();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        // Uses the same class-name key that `checkData` reads back.
        if (registrationData != null)
            b.putParcelable(RegistrationData.class.getName(), registrationData);
        super.onSaveInstanceState(b);
    }

    @Override
    public void onStop() {
        // Persists the current form on every stop so that a later fresh start can restore it from
        // preferences.
        saveRegistrationData();
        super.onStop();
    }

    protected void saveRegistrationData() {
        if (registrationData == null)
            registrationData = new RegistrationData();

        registrationData.setGender(getGender());
        registrationData.setEmail(loginInputSwitcher.getEmail());
        registrationData.setPhone(loginInputSwitcher.getPhone());
        if(optionalFieldEdit != null){
            registrationData.setOptionalField(optionalFieldEdit.getText().toString());
        }
        // The device number is written only when one is available, so an earlier msisdn is
        // otherwise kept.
        fillMsisdn(registrationData);
        registrationData.setScreenName(screenNameInput.getText().toString());
        if (etPassword != null) {
            registrationData.setPassword(getPassword());
        }


        String mailFromSwitcher = getLoginSwitcherMail();
        if (!TextUtils.isEmpty(mailFromSwitcher))
            registrationData.setEmail(mailFromSwitcher);
        String phoneFromSwitcher = getLoginSwitcherPhone();
        if (!TextUtils.isEmpty(phoneFromSwitcher))
            registrationData.setPhone(phoneFromSwitcher);

        preferenceManager.setRegisterPreferences(registrationData);
    }

    private void fillMsisdn(RegistrationData registrationData) {
        String msisdn = TelephonyHelper.getPhoneNumber(getActivity());
        if (!TextUtils.isEmpty(msisdn)) {
            registrationData.setMsisdn(msisdn);
        }
    }

    protected String getPassword() {
        return etPassword.getText().toString();
    }


    protected Gender getGender() {
        return genderView.getGender();
    }

    protected void setGender(Gender gender) {
        genderView.setGender(gender);
    }

    @Override
    public void initUI() {
        super.initUI();

        loginInputSwitcher = (LoginInputSwitcher) getView().findViewById(R.id.mail_phone_input);
        optionalFieldEdit = (EditText) getView().findViewById(R.id.registration_optional_phone);

        birthdayView = (TextView) getView().findViewById(R.id.registration_birthday);
        birthdayView.setOnClickListener(birthdayClickListener);
        genderView = (GenderSelector) getView().findViewById(R.id.registration_gender);

        registrationButton = getView().findViewById(R.id.registration_button_registration);
        registrationButton.setOnClickListener(registrationClickListener);


        etPassword = (EditText) getView().findViewById(R.id.registration_password);
        screenNameInput = (EditText) getView().findViewById(R.id.registration_screenname);
        locationInput = (AutoCompleteTextView) getView().findViewById(R.id.registration_location);

        constructTermsOfMembership();
    }

    protected void constructTermsOfMembership() {
        SpannableStringBuilder build = completeTermsString();

        TextView view = (TextView) getView().findViewById(R.id.registration_terms);
        view.setText(build, TextView.BufferType.SPANNABLE);
        // Needed for the URL spans to respond to taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds part one, the linked terms text, part two and the linked privacy text, in that order.
     * Each link target is the server URL with a resource path appended. Each span covers its whole
     * segment and is exclusive at both ends, so text appended afterwards does not join the link.
     */
    protected SpannableStringBuilder completeTermsString() {
        SpannableStringBuilder build = new SpannableStringBuilder();
        build.append(getString(R.string.registration_terms_p1));
        SpannableString ss = new SpannableString(getString(R.string.registration_terms));
        String serverUrl = ServerSettings.getInstance(application).serverUrl;
        URLSpan span = new URLSpan(serverUrl + getString(R.string.phoenix_terms));
        ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        build.append(ss);
        build.append(getString(R.string.registration_terms_p2));
        ss = new SpannableString(getString(R.string.registration_terms_privacy_policy));
        span = new URLSpan(serverUrl + getString(R.string.phoenix_privacy));
        ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        build.append(ss);
        return build;
    }

    /**
     * Takes registration data from the fragment arguments on first creation (starting
     * registration with it) or, failing that, from the saved instance state.
     */
    private RegistrationData checkData(Bundle bundle, Bundle savedState) {
        RegistrationData data = null;
        // Data passed in the arguments starts a registration request immediately. Arguments are
        // read only on first creation; after recreation the saved state is used.
        if (bundle != null && savedState == null) {
            // Example: on first creation with data in the arguments, a request is sent and that
            // data is returned. After a rotation `savedState` is non-null, so the arguments are
            // skipped and no second request is made.
            data = bundle.getParcelable(RegistrationData.class.getName());
            if (data != null)
                tryRegistration(data);
        }
        if (data == null && savedState != null) {
            data = savedState.getParcelable(RegistrationData.class.getName());
        }
        return data;
    }

    protected void fillData(RegistrationData regData) {
        // Missing values fall back to the device's first account email and its phone number.
        String email = regData.getEmail();
        if (email == null)
            email = TelephonyHelper.getFirstAccountEmail(getActivity());
        String phone = regData.getPhone();
        if (phone == null) {
            phone = TelephonyHelper.getPhoneNumber(getActivity());
        }

        fillMsisdn(regData);

        // The phone is shown only when it is non-empty, the device reports a number, the language
        // is in the list and the text passes the phone check. Otherwise the email is set, even
        // when it is null. Example: an "en" locale with a device number shows the phone, while a
        // "de" locale shows the email.
        if (phone != null && !phone.equals("") && TelephonyHelper.getPhoneNumber(getActivity()) != null
                && isPhoneFieldAvailable() && TelephonyHelper.isPhoneNumber(phone)) {
            setLoginSwitcherPhone(phone);
        } else {
            setLoginSwitcherMail(email);
        }

        if (regData.getGender() != null)
            setGender(regData.getGender());

        // A birthday time of 0 means none has been chosen, so the view keeps its hint.
        if (regData.getBirthdayTime() != 0) {

            String date = formatBirthdayTime(regData.getBirthdayTime());
            birthdayView.setText(date);
        }

        if(optionalFieldEdit != null){
            optionalFieldEdit.setText(regData.getOptionalField());
        }

        screenNameInput.setText(regData.getScreenName());

    }

    private void setLoginSwitcherPhone(String phone) {
        loginInputSwitcher.setPhone(phone);
    }

    protected void setLoginSwitcherMail(String mail) {
        loginInputSwitcher.setMail(mail);
    }

    private String getLoginSwitcherMail() {
        return loginInputSwitcher.getEmail();
    }

    private String getLoginSwitcherPhone() {
        return loginInputSwitcher.getPhone();
    }

    private boolean isPhoneFieldAvailable() {
        String currentLang = Locale.getDefault().getLanguage();
        boolean available = false;

        for (int i = 0; i < PHONE_FIELD_AVAILABLE_LANGUAGES.length; i++) {
            if (PHONE_FIELD_AVAILABLE_LANGUAGES[i].equals(currentLang)) {
                available = true;
                break;
            }
        }

        return available;
    }

    protected boolean checkRequiredFields() {
        // The checks short-circuit, so the birthday is checked only when the contact is valid, and
        // at most one error toast appears.
        boolean correct = checkEmailAndPhone(loginInputSwitcher);

        if (correct)
            correct = checkBirthdayDate();

        return correct;
    }

    protected boolean checkEmailAndPhone(LoginInputSwitcher loginInputSwitcher) {
        // An empty value only moves the focus and shows no toast. With no active field, focus goes
        // to the email if the switcher holds one and to the phone otherwise. A non-empty value
        // that is neither email nor phone shows a toast and focuses the field. The method returns
        // true only for a trimmed, valid value.
        boolean correct = false;
        String emailOrPhone = "";
        TextView activeField = loginInputSwitcher.getActiveField();
        if (activeField != null)
            emailOrPhone = WidgetUtil.trimString(activeField.getText().toString());
        if (TextUtils.isEmpty(emailOrPhone)) {
            if (loginInputSwitcher.getActiveField() == null) {
                if (!TextUtils.isEmpty(loginInputSwitcher.getEmail()))
                    loginInputSwitcher.requestMailFocus();
                else
                    loginInputSwitcher.requestPhoneFocus();
            } else {
                loginInputSwitcher.getActiveField().requestFocus();
            }
        } else if (!isEmailOrPhoneValid(emailOrPhone)) {
            processValidationError(R.string.notification_email_or_phone_only, loginInputSwitcher.getActiveField());
        } else {
            correct = true;
        }
        return correct;
    }


    protected boolean checkBirthdayDate() {
        boolean correct = false;

        long birthdayTime = registrationData.getBirthdayTime();
        if (birthdayTime == 0) {
            // Switches the hint to the error colour. Opening the birthday picker sets it back to
            // the default colour.
            birthdayView.setHintTextColor(getResources().getColor(R.color.Widget_TextView_Error));
            processValidationError(R.string.notification_birthday_empty);
        } else if (!CommonUtils.isBirthdayAllowed(birthdayTime)) {
            processValidationError(R.string.notification_birthday_not_allowed);
        } else
            correct = true;
        return correct;
    }

    protected boolean checkScreenNameField(EditText editText) {
        String screenName = editText.getText().toString();
        if (TextUtils.isEmpty(screenName)) {
            processValidationError(R.string.notification_please_enter_screenname, editText);
        } else
            return true;
        return false;
    }

    protected boolean checkPasswordField(EditText editText) {
        boolean correct = false;

        String password = editText.getText().toString();

        if (!Utils.isPasswordCorrect(application, password)) {
            int minPassLength = Utils.getMinPassLength(application);
            int maxPassLength = Utils.getMaxPassLength(application);
            // The length message gets the minimum and maximum password lengths as its two format
            // arguments, in that order.
            String errMessageFormat = application.getString(R.string.notification_password_length);
            String errorMessage = String.format(errMessageFormat, minPassLength, maxPassLength);
            processValidationError(errorMessage, editText);
        } else
            correct = true;

        return correct;
    }

    protected boolean checkLocation(EditText editText) {
        String location = editText.getText().toString();
        if (TextUtils.isEmpty(location)) {
            processValidationError(R.string.notification_please_enter_location, editText);
        } else
            return true;
        return false;
    }


    /**
     * With a null field, focus is left unchanged and only the long toast is shown.
     */
    protected void processValidationError(String error, EditText editToFocus) {
        if (editToFocus != null)
            editToFocus.requestFocus();
        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }

    protected void processValidationError(int errorId, EditText editToFocus) {
        processValidationError(getString(errorId), editToFocus);
    }

    protected void processValidationError(int errorId) {
        processValidationError(getString(errorId), null);
    }

    protected void completeRegistrationData() {
        Pair<String, String> mailPhonePair = getMailPhonePair();
        if(mailPhonePair!=null) {

            registrationData.setEmail(mailPhonePair.first);
            registrationData.setPhone(mailPhonePair.second);
            registrationData.setScreenName(screenNameInput.getText().toString());
            registrationData.setGender(getGender());
            // The target gender is the opposite one: MALE gives FEMALE, and any other value, null
            // included, gives MALE.
            registrationData.setTargetGender(getGender() == Gender.MALE ? Gender.FEMALE : Gender.MALE);

            if (etPassword != null) {
                registrationData.setPassword(getPassword());
            }
        }

    }

    /**
     * Both branches read the same switcher getters, so the pair is the switcher's current email
     * followed by its phone, and either may be null.
     */
    protected Pair<String, String> getMailPhonePair() {

        String getLoginSwitcherMail = getLoginSwitcherMail();
        String getLoginSwitcherPhone = getLoginSwitcherPhone();

        if(getLoginSwitcherMail == null){
            getLoginSwitcherMail = loginInputSwitcher.getEmail();
            getLoginSwitcherPhone = loginInputSwitcher.getPhone();

        }

        return new Pair<String, String>(getLoginSwitcherMail, getLoginSwitcherPhone);
    }

    @Override
    public void tryRegistration(RegistrationData registrationData) {
        // The progress dialog needs an attached activity, but the request is sent whether or not
        // one is attached.
        if (getActivity() != null) {
            getDialogHelper().showProgressDialogNotCancelable("Connection", getString(R.string.notification_connecting));
        }
        networkManager.requestRegistration(registrationData);
    }

    private View.OnClickListener birthdayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            birthdayView.setHintTextColor(getResources().getColor(R.color.Widget_TextView_Default_V2));

            // The latest selectable year is the current year minus 18. `minYearOffset` is handed
            // to the picker unchanged.
            int maxYear = Calendar.getInstance().get(Calendar.YEAR) - 18;

            final int minYearOffset = 62;

            // Opens on the stored birthday, or on the default computed by `getBirthdayTime` when
            // none is stored.
            long initialDate = registrationData.getBirthdayTime() != 0 ? registrationData.getBirthdayTime() : getBirthdayTime();


            DatePickerDialog.DatePickerContract datePickerContract = new DatePickerDialog.DatePickerContract(){

                @Override
                public void onPositiveButtonClicked(long timeInMillis) {
                    final long birthdayTime = timeInMillis;
                    String date = formatBirthdayTime(birthdayTime);
                    birthdayView.setText(date);
                    registrationData.setBirthdayTime(birthdayTime);

                }

                @Override
                public void onNegativeButtonClicked() {

                }
            };
            getDialogHelper().showDatePicker(initialDate, datePickerContract, maxYear, minYearOffset);
        }
    };

    private View.OnClickListener registrationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Validation and the subclass hook must both pass. `completeRegistrationData` then
            // copies the latest inputs before the request is sent.
            if (checkRequiredFields() && isRegistrationAllowed()) {

                completeRegistrationData();
                tryRegistration(registrationData);
            }
        }
    };

    protected DialogHelper getDialogHelper() {
        return application.getDialogHelper();
    }


    protected boolean isEmailOrPhoneValid(CharSequence emailOrPhone) {
        boolean isEmail = TelephonyHelper.isEmail(emailOrPhone);
        boolean isPhone = TelephonyHelper.isPhoneNumber(emailOrPhone);
        // A value is accepted when it passes either the email check or the phone check.
        return isEmail || isPhone;
    }

    private String formatBirthdayTime(long time) {
        // Formats the date in the device's medium date style, which follows the user's locale.
        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(getActivity().getApplicationContext());
        return dateFormat.format(new Date(time));
    }

    /**
     * Returns the stored birthday when it is set and at least 18 years and one day in the past.
     * Otherwise it returns that cutoff date. Example: a stored date only 10 years ago is replaced
     * by the cutoff.
     */
    private long getBirthdayTime() {
        long curBirthdayTime = registrationData.getBirthdayTime();

        Calendar calDefault = Calendar.getInstance();
        calDefault.add(Calendar.YEAR, -18);
        // default birthday is 18 years and one day ago
        calDefault.add(Calendar.DAY_OF_YEAR, -1);

        if (curBirthdayTime == 0 || curBirthdayTime > calDefault.getTimeInMillis())
            curBirthdayTime = calDefault.getTimeInMillis();

        return curBirthdayTime;
    }

    public void hideActionBarProgress() {
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
    }

    @Override
    protected void onSuccessRegistration(ServerResponse regResponse, RegistrationData registrationData) {
        // Login data is stored only for a non-null response with SUCCESS status. The
        // registration's login fills both the login and the email-or-phone fields, and the
        // password is copied from the same data.
        if (regResponse != null && regResponse.getStatus() == ServerResponse.Status.SUCCESS) {
            showActionBarProgress(true);
            LoginData loginData = new LoginData();
            loginData.setLogin(registrationData.getLogin());
            loginData.setEmailOrPhone(registrationData.getLogin());
            loginData.setPassword(registrationData.getPassword());

            preferenceManager.setLoginData(loginData);

        }

    }
}
