/*
 * Shared base for sign-in and sign-up screens. It sets up the Facebook and Google+ buttons and
 * posts login and registration attempts to the event bus. Between onStart and onStop it handles
 * the server's RegistrationAction and FunnelAction results. A successful registration saves login
 * data, then either finishes through the host activity or runs funnel requests until funnel data
 * arrives; that data's default search params are kept until a BusEventLogin saves them. A failed
 * registration that reports empty Google+ gender or birthday leads the user through picker
 * dialogs, which share errorList and gender before the Google+ request is resent.
 */
package com.galbeto.sdk.ui.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventTryFacebookLogin;
import com.galbeto.sdk.events.BusEventTryLogin;
import com.galbeto.sdk.events.BusEventTryRegistration;
import com.galbeto.sdk.manager.FacebookManager;
import com.galbeto.sdk.manager.GooglePlusManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.model.RegistrationData;
import com.galbeto.sdk.model.SearchData;
import com.galbeto.sdk.ui.dialog.DatePickerDialog;
import com.galbeto.sdk.ui.dialog.DefaultDialog;
import com.galbeto.sdk.ui.dialog.GenderPickerDialog;
import com.galbeto.sdk.util.TelephonyHelper;
import com.facebook.widget.LoginButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tn.phoenix.api.actions.FunnelAction;
import tn.phoenix.api.actions.RegistrationAction;
import tn.phoenix.api.data.AuthData;
import tn.phoenix.api.data.Gender;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.funnel.DefaultSearchParams;
import tn.phoenix.api.data.funnel.FunnelData;

/**
 * The host activity must implement IRegistrationAction unless a subclass overrides
 * getRegistrationAction, because onAttach casts the activity to that type.
 */
public abstract class BaseSocialFragment extends Fragment {

    /**
     * Count of finished registrations at which isRegistrationAllowed starts checking the time
     * window. onRegistrationFinished raises this count.
     */
    private final int MAX_ALLOWED_REGISTRATION_COUNT = 2;
    /**
     * Window length in milliseconds: 300000 ms is five minutes. Once the count reaches 2, an
     * attempt inside this window after the stored last registration time is refused.
     */
    private final int MAX_ALLOWED_REGISTRATION_INTERVAL = 300000;

    /**
     * These key and first-message pairs come in the response meta description.
     * processServerException needs both the key and the exact message text to match before it
     * collects an entry.
     */
    private static final String KEY_VALIDATION_ERROR_GPLUS_GENDER = "gender";
    private static final String KEY_VALIDATION_ERROR_GPLUS_GENDER_EMPTY = "Empty gender data";
    private static final String KEY_VALIDATION_ERROR_GPLUS_BIRTHDAY = "birthday";
    private static final String KEY_VALIDATION_ERROR_GPLUS_BIRTHDAY_EMPTY = "Empty birthday data";

    protected IRegistrationAction registrationAction;
    protected GooglePlusManager googlePlusManager;
    protected FacebookManager facebookManager;
    protected DatingApplication application;
    private EventBus eventBus;
    private LoginButton facebookButton;
    private TextView gPlusButton;

    /**
     * Search defaults parsed from funnel data. They are held until onEvent(BusEventLogin) writes
     * them to preferences and clears this field.
     */
    private SearchData defaultSearchParams;
    /**
     * Gender picked in the picker dialog, kept so the birthday step can send it together with the
     * date.
     */
    private Gender gender;
    /**
     * Rebuilt on each processServerException call. genderPickerDialogProceed later reads its size
     * to decide whether a birthday prompt follows.
     */
    private List<String> errorList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onStart and the server callbacks use these managers; the fragment lifecycle runs
        // onCreate before onStart, so they are set in time.
        application = (DatingApplication) getActivity().getApplication();
        facebookManager = application.getFacebookManager();
        googlePlusManager = application.getGooglePlusManager();
        eventBus = application.getEventBus();


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Resolved here because onRegistrationFinished calls into it. The default implementation
        // throws ClassCastException if the activity does not implement IRegistrationAction.
        registrationAction = getRegistrationAction();
    }

    protected IRegistrationAction getRegistrationAction() {
        return (IRegistrationAction) getActivity();
    }

    /**
     * Subclasses must call this after their view exists, because both initializers dereference
     * getView().
     */
    public void initUI() {
        initFacebookButton();
        initGooglePlusButton();
    }

    public void initFacebookButton() {
        // A layout without this button is tolerated: the null check skips all setup for it.
        facebookButton = (LoginButton) getView().findViewById(R.id.login_facebook_connect);
        if (facebookButton != null) {
            facebookButton.setOnClickListener(facebookClickListener);
            // Requests every read permission that FacebookManager reports.
            facebookButton.setReadPermissions(facebookManager.getAllPermission());

            if (needCustomFontOnSocialButtons()) {
                // Custom fonts are loaded from assets only when the boolean resource
                // need_custom_font_at_auth is true.
                Typeface tfFacebook = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FACEBOLF.otf");
                facebookButton.setTypeface(tfFacebook);
            }
        }
    }

    public void initGooglePlusButton() {
        gPlusButton = (TextView) getView().findViewById(R.id.login_google_connect);
        if (gPlusButton != null) {
            gPlusButton.setOnClickListener(gPlusClickListener);

            if (needCustomFontOnSocialButtons()) {
                Typeface tfGoogle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Catull.ttf");
                gPlusButton.setTypeface(tfGoogle);
            }
        }
    }

    protected boolean needCustomFontOnSocialButtons() {
        return getResources().getBoolean(R.bool.need_custom_font_at_auth);
    }

    /**
     * Only records an analytics event; nothing else is started from this listener.
     */
    private View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            application.getTrackingManager().trackEvent(GATracking.Category.LOGIN, GATracking.Action.CLICK, GATracking.Label.LOGIN_FACEBOOK_BUTTON);
        }
    };

    View.OnClickListener gPlusClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Starts Google+ sign-in through the manager, then records the click.
            tryLoginByGooglePlus();
            trackClickAction(GATracking.Label.LOGIN_GPLUS_BUTTON);
        }
    };

    protected void tryLoginByGooglePlus() {
        googlePlusManager.signIn();
    }

    /**
     * Notifies the host activity and raises the stored registration count that
     * isRegistrationAllowed reads. It also sends the first device account email to the server when
     * one is found.
     */
    protected void onRegistrationFinished() {
        registrationAction.onRegistrationFinish();
        application.getPreferenceManager().incRegistrationsCount();
        String userRealEmail = TelephonyHelper.getFirstAccountEmail(getActivity());
        if (!TextUtils.isEmpty(userRealEmail)) {
            application.getNetworkManager().requestRealEmailUpdate(userRealEmail);
        }
    }


    private void trackClickAction(GATracking.Label label) {
        application.getTrackingManager().trackEvent(GATracking.Category.LOGIN, GATracking.Action.CLICK, label);
    }

    // ------------------------------------------------------------
    //					HANDLE SERVER RESULT
    //-------------------------------------------------------------
    public void onServerAction(RegistrationAction action) {
        // Three outcomes are handled: success, a transport exception (generic dialog), or a
        // server-side failure, which processServerException parses. The "Connection" dialog is
        // hidden after any of them.
        ServerResponse<AuthData> response = action.getResponse();

        if (action.isSuccess()) {
            // Reports the registration to the tracking manager before the credentials are saved.
            application.getTrackingManager().processTapJoyRegistration();

            // Credentials are copied from the action so onSuccessRegistration can store them as
            // login data and the funnel action can carry them as its tag.
            RegistrationData registrationData = new RegistrationData();
            registrationData.setLogin(action.getLogin());
            registrationData.setScreenName(action.getScreenName());
            registrationData.setPassword(action.getPassword());

            onSuccessRegistration(response, registrationData);

            // If the server reports the funnel complete, registration finishes now. Otherwise a
            // new-registration flag is set and a FunnelAction is sent, whose result returns in
            // onServerAction(FunnelAction).
            if (action.getResponse().getData().isFunnelCompleted()) {
                onRegistrationFinished();
            } else {
                application.getPreferenceManager().setIsNewRegistration(true);
                //delegate to funnel flow
                FunnelAction funnelAction = new FunnelAction();
                funnelAction.setTag(registrationData);
                application.getNetworkManager().executePhoenixAction(funnelAction);

            }

        } else if (action.getException() != null) {
            eventBus.post(BusEventChangeProgressVisibility.getEventHideProgress());
            showDefaultDialog(getActivity().getString(R.string.error_occurred_try_again));
        } else {
            processServerException(action);
        }
        application.getDialogHelper().hideDialog(getActivity(), "Connection");
    }

    protected void processServerException(RegistrationAction action) {
        // Only the gender and birthday keys whose first message equals the expected empty-data
        // text are collected; all other keys are ignored. A null or empty description leaves
        // errorList empty.
        HashMap<String, String[]> descriptions = action.getResponse().getMeta().getDescription();
        errorList = new ArrayList<String>();

        if (descriptions != null && descriptions.size() > 0) {

            for (Map.Entry<String, String[]> entry : descriptions.entrySet()) {
                String key = entry.getKey();

                if (key.equals(KEY_VALIDATION_ERROR_GPLUS_GENDER)
                        && entry.getValue() != null
                        && entry.getValue().length > 0
                        && entry.getValue()[0].equals(KEY_VALIDATION_ERROR_GPLUS_GENDER_EMPTY)) {
                    errorList.add(KEY_VALIDATION_ERROR_GPLUS_GENDER);
                } else if (key.equals(KEY_VALIDATION_ERROR_GPLUS_BIRTHDAY)
                        && entry.getValue() != null
                        && entry.getValue().length > 0
                        && entry.getValue()[0].equals(KEY_VALIDATION_ERROR_GPLUS_BIRTHDAY_EMPTY)) {
                    errorList.add(KEY_VALIDATION_ERROR_GPLUS_BIRTHDAY);

                }
            }
        }

        // Example: gender=[Empty gender data] plus birthday=[Empty birthday data] give a list of
        // size 2, which showErrorDialogs treats as both missing. An empty list falls back to the
        // server's first message, or the generic error string if that is empty.
        if (errorList.size() > 0) {
            showErrorDialogs(errorList);
        } else {
            String message = action.getResponse().getMeta().getFirstMessage();
            if (TextUtils.isEmpty(message)) {
                message = getActivity().getString(R.string.error_occurred_try_again);
            }
            application.getDialogHelper().showDefaultError(message);
            application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
        }
    }

    private void showErrorDialogs(List<String> errorList) {
        // Entries come from distinct map keys, so size 2 means both fields are missing. Gender is
        // asked first, and genderPickerDialogProceed then chains to the birthday prompt.
        if (errorList.size() > 1) {
            trackGPlusError(GATracking.Label.GPLUS_NO_GENDER_AND_BIRTHDAY);
            showGPlusGenderPickerDialog();
        } else if (errorList.get(0).equals(KEY_VALIDATION_ERROR_GPLUS_BIRTHDAY)) {
            trackGPlusError(GATracking.Label.GPLUS_NO_BIRTHDAY);
            showGPlusBirthdayNotificationDialog();
        } else {
            trackGPlusError(GATracking.Label.GPLUS_NO_GENDER);
            showGPlusGenderPickerDialog();
        }
    }

    private void showGPlusBirthdayNotificationDialog() {
        // The dialog is not cancelable, so the user must press a button. Only the positive button
        // moves on to the date picker.
        application.getDialogHelper().showDefaultDialogNotCancelable(getString(R.string.notification_birthday_empty), gPlusEmptyBirthdayDialogContract);
    }

    private DefaultDialog.DialogContract gPlusEmptyBirthdayDialogContract = new DefaultDialog.DialogContract() {
        @Override
        public void onPositiveButtonClicked(String string) {
            showGPlusDatePickerDialog();
        }

        @Override
        public void onNegativeButtonClicked() {
            //ignore
        }

        @Override
        public void onNeutralButtonClicked() {
            //ignore
        }
    };

    private void showGPlusGenderPickerDialog() {
        application.getDialogHelper().showGenderPickerDialog(genderSelectionContract);
    }


    /**
     * Cancelling only hides the progress indicator; no request is resent.
     */
    private GenderPickerDialog.GenderSelectionContract genderSelectionContract = new GenderPickerDialog.GenderSelectionContract() {
        @Override
        public void onPositiveButtonClicked(Gender gender) {
            genderPickerDialogProceed(gender);
        }

        @Override
        public void onNegativeButtonClicked() {
            application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
        }
    };

    private void trackGPlusError(GATracking.Label label) {
        application.getTrackingManager().trackEvent(GATracking.Category.REGISTRATION, GATracking.Action.GPLUS, label);
    }


    private void genderPickerDialogProceed(Gender gender) {
        // Stored so birthdayPickerDialogProceed can send it together with the date.
        this.gender = gender;
        // Reads the errorList built by the last processServerException call. Size 2 means the
        // birthday is still missing, so the request waits for it; otherwise the gender alone is
        // resent.
        if (errorList.size() > 1) {
            showGPlusBirthdayNotificationDialog();
        } else {
            application.getNetworkManager().requestGooglePlusConnectedUser(gender);
        }
    }

    private void birthdayPickerDialogProceed(long birthdayTime) {
        // Resends the Google+ request with the picked birthday and the gender held in the field.
        application.getNetworkManager().requestGooglePlusConnectedUser(birthdayTime, gender);
    }

    private void showGPlusDatePickerDialog() {
        // maxYear is the current year minus 18. The preselected date is 18 years and one day
        // before now. minYearOffset is passed through unchanged.
        Calendar calDefault = Calendar.getInstance();
        int maxYear = calDefault.get(Calendar.YEAR) - 18;
        int minYearOffset = 62;
        calDefault.add(Calendar.YEAR, -18);
        calDefault.add(Calendar.DAY_OF_YEAR, -1);
        long birthday = calDefault.getTimeInMillis();

        application.getDialogHelper().showDatePicker(birthday, datePickerContract, maxYear, minYearOffset);
    }

    private DatePickerDialog.DatePickerContract datePickerContract = new DatePickerDialog.DatePickerContract() {
        @Override
        public void onPositiveButtonClicked(long time) {
            birthdayPickerDialogProceed(time);
        }

        @Override
        public void onNegativeButtonClicked() {
            application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
        }
    };

    protected void showDefaultDialog(Throwable throwable) {
        // The throwable's message becomes the dialog text.
        showDefaultDialog(throwable.getMessage());
    }

    protected void showDefaultDialog(String message) {
        // Skipped when the fragment is detached, since there is no activity to show the dialog in.
        if (getActivity() != null) {
            application.getDialogHelper().showDefaultDialog(null, null, message);
        }
    }


    protected void onSuccessRegistration(ServerResponse response, RegistrationData registrationData) {

        // Credentials are stored only for a non-null response with SUCCESS status. The login value
        // fills both the login and emailOrPhone fields.
        if (response != null) {
            if (response.getStatus() == ServerResponse.Status.SUCCESS) {
                // Shows progress with the UI disabled while the follow-up request runs.
                showActionBarProgress(true);

                LoginData loginData = new LoginData();
                loginData.setLogin(registrationData.getLogin());
                loginData.setEmailOrPhone(registrationData.getLogin());
                loginData.setPassword(registrationData.getPassword());

                application.getPreferenceManager().setLoginData(loginData);
            }
        }
    }

    protected void onServerAction(FunnelAction action) {
        // Failed results, and results flagged as coming from the funnel dialog, are ignored here.
        if (action.isSuccess() && !action.isFromFunnelDialog()) {

            IRegistrationAction activity = (IRegistrationAction) getActivity();

            // Funnel data ends the flow: registration finishes and the default search params are
            // kept. Otherwise the returned data is sent back in a new FunnelAction with the same
            // tag, and this repeats on each response without funnel data.
            if(action.getFunnelData() != null) {
                onRegistrationFinished();
                parseDefaultSearchParams(action.getFunnelData().getDefaultSearchParams());
            } else {
                FunnelData data = action.getResponse().getData();

                FunnelAction funnelAction = new FunnelAction(data);
                funnelAction.setTag(action.getTag());
                application.getNetworkManager().executePhoenixAction(funnelAction);

                showActionBarProgress(true);
            }

        }
    }

    private void parseDefaultSearchParams(DefaultSearchParams defaultSearchParams) {
        if(defaultSearchParams != null) {
            this.defaultSearchParams = new SearchData();
            Gender paramsGender = defaultSearchParams.getGender();

            // Any gender other than FEMALE, including null, maps to MALE in the app's own Gender
            // model.
            com.galbeto.sdk.model.Gender gender = paramsGender == Gender.FEMALE
                    ? com.galbeto.sdk.model.Gender.FEMALE
                    : com.galbeto.sdk.model.Gender.MALE;

            this.defaultSearchParams.setGender(gender);
            this.defaultSearchParams.setStartAge(defaultSearchParams.getAgeFrom());
            this.defaultSearchParams.setEndAge(defaultSearchParams.getAgeTo());
            this.defaultSearchParams.setLocation(defaultSearchParams.getLocationInput());
            this.defaultSearchParams.setCountry(defaultSearchParams.getCountry());
            // Distance is narrowed by an int cast.
            this.defaultSearchParams.setDistance((int)defaultSearchParams.getDistance());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Results for both action types reach the onServerAction overloads only while the fragment
        // is started.
        application.getNetworkManager().registerServerAction(this, RegistrationAction.class, FunnelAction.class);
        application.getEventBus().register(this, BusEventLogin.class);
        // A sticky Facebook login request is consumed here: the login is requested and the event
        // removed, so it is acted on once.
        BusEventTryFacebookLogin fbLoginEvent = eventBus.getStickyEvent(BusEventTryFacebookLogin.class);

        if(fbLoginEvent != null) {
            application.getNetworkManager().requestFacebookLogin();
            eventBus.removeStickyEvent(fbLoginEvent);

            showActionBarProgress(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops both subscriptions made in onStart.
        application.getNetworkManager().unregisterServerActions(this);
        application.getEventBus().unregister(this);
    }


    protected void tryRegistration(RegistrationData data) {
        // The event is posted only when the throttle allows it; isRegistrationAllowed shows the
        // denial dialog itself.
        if (isRegistrationAllowed()) {
            BusEventTryRegistration event = new BusEventTryRegistration(data);
            eventBus.post(event);
        }
    }

    protected void tryLogin(LoginData loginData) {
        BusEventTryLogin event = new BusEventTryLogin(loginData);
        eventBus.post(event);
    }

    protected void hideKeyboard() {
        application.getFragmentMediator().hideKeyboard();
    }

    /**
     * Limit registration attempts to `MAX_ALLOWED_REGISTRATION_COUNT` for
     * `MAX_ALLOWED_REGISTRATION_INTERVAL` milliseconds
     *
     * @return user can  register or not
     */
    protected boolean isRegistrationAllowed() {
        boolean isAllow = true;
        // Example: count 2 with the last registration 120000 ms ago is refused (120000 < 300000).
        // At 400000 ms ago the count is reset and the attempt allowed. Each call records an
        // allowed or denied analytics event.
        if (application.getPreferenceManager().getRegistrationsCount() >= MAX_ALLOWED_REGISTRATION_COUNT) {
            long lastAttemptTime = application.getPreferenceManager().getLastRegistrationTime();
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastAttemptTime < MAX_ALLOWED_REGISTRATION_INTERVAL ) {
                isAllow = false;
                showDefaultDialog(getString(R.string.registration_attempt_denied));
            } else {
                application.getPreferenceManager().resetRegistrationsCount();
            }
        }

        GATracking.Category category = isAllow ? GATracking.Category.REGISTRATION_ALLOWED : GATracking.Category.REGISTRATION_DENIED;
        trackRegistrationAttempt(category);

        return isAllow;
    }

    protected void trackRegistrationAttempt(GATracking.Category category) {
        if (canTrackRegistrationAttempt()) {
            application.getTrackingManager().trackEvent(category, GATracking.Action.CLICK, GATracking.Label.REGISTRATION_ATTEMPT);
        }
    }

    /**
     * Fixed to true, so every attempt is tracked.
     */
    private boolean canTrackRegistrationAttempt() {
        return true;
    }

    /**
     * Contract the host activity fulfils. onRegistrationFinish is called from
     * onRegistrationFinished.
     */
    public static interface IRegistrationAction {

        public void onRegistrationFinish();
    }

    /**
     * disableUI selects which of two progress events is posted.
     */
    public void showActionBarProgress(boolean disableUI) {
        if (disableUI) {
            application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressDisabledUI());
        } else {
            application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressEnabledUI());
        }
    }

    public void onEvent(BusEventLogin event) {
        // Saves the funnel's default search params at the first login after they were parsed, then
        // clears them so later logins leave preferences alone.
        if(defaultSearchParams != null) {
            application.getPreferenceManager().setSearchPreferences(defaultSearchParams);
            defaultSearchParams = null;
        }
    }
}
