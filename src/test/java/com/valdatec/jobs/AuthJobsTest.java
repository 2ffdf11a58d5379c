/*
 * Drives the sign-in and sign-out flows end to end under Robolectric, against a local server
 * started in setUp and stopped in tearDown. Each test launches AuthActivity through launch or
 * mainActivitySignedIn and acts on its views as a user would. It then checks both the screens
 * shown and what the server recorded. The field auth holds the activity that view, click, child
 * and waitForDialog read, so a test must launch before using them. Waits go through waitFor and
 * idle, which hand a condition to AppTestSupport.idleUntil, and startedActivity and mainStarted
 * turn the next activity the app started into a running MainActivity.
 */
package com.valdatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.dialog.DatePickerDialog;
import com.galbeto.sdk.ui.dialog.DefaultDialog;
import com.galbeto.sdk.ui.dialog.FunnelScreennameDialog;
import com.galbeto.sdk.ui.dialog.GenderPickerDialog;
import com.galbeto.sdk.ui.dialog.InfoConfirmDialog;
import com.galbeto.sdk.ui.dialog.RestorePasswordDialog;
import com.galbeto.sdk.ui.fragment.OneStepRegistrationFragment;
import com.galbeto.sdk.ui.fragment.RestorePasswordFragment;
import com.galbeto.sdk.ui.fragment.SettingsFragment;
import com.galbeto.sdk.ui.fragment.child.LoginFragment;
import com.galbeto.sdk.ui.fragment.child.StartFragment;
import com.valdatec.AppTestSupport;
import com.valdatec.ui.activity.AuthActivity;

import kankan.wheel.widget.WheelView;
import standin.server.StandInServer;
import tn.phoenix.api.PhoenixAPI;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.RegistrationAction;
import tn.phoenix.api.data.Gender;

/**
 * Signing in and out (start, sign-up, log-in, restore password, Facebook, Google+, log out), run from the
 * launcher activity as a user runs them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {

    /**
     * Local server for the test; its accounts and records show what the app sent.
     */
    private StandInServer server;
    /**
     * Current launcher activity, set by launch, mainActivitySignedIn and the progress test, and
     * read by the view helpers.
     */
    private AuthActivity auth;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /**
     * A fresh install shows the start screen, then the registration form; back, the form
     * again (from what Back saved), back and "log in".
     */
    @Test
    public void freshInstallShowsStartScreenThenRegistrationForm() throws Exception {
        launch(true);
        // On first run the start screen comes first and then moves on to the registration form
        // without any click.
        assertTrue(child() instanceof StartFragment);
        waitFor("registration form", () -> child() instanceof OneStepRegistrationFragment);

        // Back from the form must land on the start screen, whose two buttons are then tried one
        // after the other.
        auth.onBackPressed();
        waitFor("start screen", () -> child() instanceof StartFragment);
        click(R.id.start_reg_with_email);
        waitFor("registration form again", () -> child() instanceof OneStepRegistrationFragment);
        auth.onBackPressed();
        waitFor("start screen", () -> child() instanceof StartFragment);
        click(R.id.start_login_with_email);
        waitFor("login screen", () -> child() instanceof LoginFragment);
    }

    /**
     * A stored live session logs in by itself (ProfileAction, login animation) and opens Search;
     * started offline, it does so on the retry once the network is back; after the log-in the phone's
     * contacts go to the server.
     */
    @Test
    public void storedSessionLogsInByItselfAndOpensSearch() throws Exception {
        // Fake contacts table with a single phone-number row; its name and number are what the
        // last assertion looks for in the server's record.
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList(Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE, Data.DATA1));
        contacts.setResults(new Object[][] {{7L, "Zoe Mills", Phone.CONTENT_ITEM_TYPE, "+15550100"}});
        // Serves those rows for any query on Data.CONTENT_URI.
        shadowOf(app().getContentResolver()).setCursor(Data.CONTENT_URI, contacts);
        // Stores a signed-up session so that launch(false) has something to log in with.
        AppTestSupport.signedUpHere("Bob", Gender.MALE);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back after the offline start.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the automatic log-in cannot reach the server, and the offline
        // dialog appears instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch(false);
        DefaultDialog offline = waitForDialog(DefaultDialog.class);
        // Restored before the dialog's positive button is pressed, so the retry finds a network.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        offline.getView().findViewById(R.id.dialog_positive_button).performClick();
        MainActivity main = mainStarted();

        // MainActivity must be started as a new task, checked by masking the intent's flags.
        assertTrue((main.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(app().getNetworkManager().isLoggedIn());
        // The upload follows the log-in, so it is awaited rather than asserted at once.
        waitFor("contacts sent", () -> !server.getRecords("contacts").isEmpty());
        String sent = server.getRecords("contacts").get(0);
        assertTrue(sent.contains("Zoe Mills") && sent.contains("+15550100"));
    }

    /** The one-step form creates the account, the funnel takes its name, MainActivity asks to confirm. */
    @Test
    public void registerWithTheFormThenConfirmDetails() throws Exception {
        launch(true);
        waitFor("registration form", () -> child() instanceof OneStepRegistrationFragment);
        fillForm("carla@example.com", "secret123");
        AutoCompleteTextView location = (AutoCompleteTextView) view(R.id.registration_location);
        // A partial name makes the location field offer suggestions; the wait ends once the
        // adapter holds at least one, and the first is then taken as the location.
        location.setText("New");
        waitFor("suggestions", () -> location.getAdapter() != null && location.getAdapter().getCount() > 0);
        location.setText(location.getAdapter().getItem(0).toString());
        click(R.id.registration_button_registration);

        // Registration by itself starts MainActivity, and the account must then exist on the
        // server under the form's e-mail.
        MainActivity main = mainStarted();
        String carla = server.findUserId("carla@example.com");
        assertNotNull(carla);
        // The confirm dialog lives in MainActivity's fragment manager, not the auth screen's,
        // hence the two-argument waitForDialog.
        InfoConfirmDialog confirm = waitForDialog(main, InfoConfirmDialog.class);
        ((TextView) confirm.getView().findViewById(R.id.confirm_dialog_screenname)).setText("Carla");
        confirm.getView().findViewById(R.id.confirm_dialog_ok).performClick();
        // The dialog's removal marks the end of the confirm step; after it the same account id
        // must be found under the new screen name and the local flag must be cleared.
        waitFor("details confirmed", () -> !confirm.isAdded());
        assertEquals(carla, server.findUserId("Carla"));
        assertFalse(app().getPreferenceManager().isUserInfoNeedToConfirm());
    }

    /** A login whose profile redirects to the funnel asks for a screen name, then logs in. */
    @Test
    public void unfinishedFunnelAsksForScreenNameAtLogin() throws Exception {
        // Creates the account through the API client, outside the UI, so the app first meets it at
        // the log-in below.
        AppTestSupport.execute(storedClient(), new RegistrationAction("kira@example.com", "secret123", null,
                new Date(0), Gender.FEMALE, "New York", null, null));
        launch(false);
        click(R.id.start_login_with_email);
        typeLogin("kira@example.com", "secret123");

        // The funnel dialog stands between the log-in and MainActivity; MainActivity starts only
        // after a screen name is submitted.
        FunnelScreennameDialog funnel = waitForDialog(FunnelScreennameDialog.class);
        ((TextView) funnel.getView().findViewById(R.id.confirm_dialog_screenname)).setText("Kira");
        funnel.getView().findViewById(R.id.confirm_dialog_ok).performClick();
        mainStarted();
        // Both look-ups must give the same id, so the screen name went onto the existing account,
        // not onto a new one.
        assertEquals(server.findUserId("kira@example.com"), server.findUserId("Kira"));
    }

    /** A wrong password shows the server's error and logs nobody in; the right one logs in. */
    @Test
    public void logInWithWrongThenRightPassword() throws Exception {
        // The member must exist, so that only the password decides the outcome.
        AppTestSupport.otherMember("Dana", Gender.FEMALE);
        launch(false);
        click(R.id.start_login_with_email);
        waitFor("login screen", () -> child() instanceof LoginFragment);
        typeLogin("dana@example.com", "wrong-one");
        // The error is matched against the dialog texts exactly as the server words it.
        waitFor("server's error", () -> AppTestSupport.dialogTexts().contains("Incorrect login or password"));
        assertFalse(app().getNetworkManager().isLoggedIn());

        // Same login screen; the fields are simply overwritten.
        typeLogin("dana@example.com", "secret123");
        mainStarted();
        assertTrue(app().getNetworkManager().isLoggedIn());
        // what the login screen fills in next time
        assertEquals("dana@example.com", app().getPreferenceManager().getLoginData().getEmailOrPhone());
        assertEquals("secret123", app().getPreferenceManager().getLoginData().getPassword());
    }

    /** The drawable in the login password field opens restore; the server's answer is shown. */
    @Test
    public void restorePasswordFromTheLoginScreen() throws Exception {
        AppTestSupport.otherMember("Ella", Gender.FEMALE);
        launch(false);
        click(R.id.start_login_with_email);
        waitFor("login screen", () -> child() instanceof LoginFragment);
        // The restore trigger is a drawable inside the password field, so it is reached by a
        // touch, not by a click.
        View password = view(R.id.login_edit_password);
        // Laid out first, because before layout the field's width is zero and the touch position
        // below would fall outside it.
        AppTestSupport.layout(password.getRootView());
        // An ACTION_UP two pixels in from the right edge and two from the top, where an end
        // drawable sits; with a width of 300 the event lands at x 298, y 2.
        password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, password.getWidth() - 2, 2, 0));
        waitFor("restore screen", () -> child() instanceof RestorePasswordFragment);
        ((TextView) view(R.id.etEmail)).setText("ella@example.com");
        click(R.id.btnRestore);
        // The server's answer arrives as a toast, and only the latest toast is compared.
        waitFor("server's answer", () -> "Your password has been sent to ella@example.com".equals(
                ShadowToast.getTextOfLatestToast()));
    }

    /** Registering a taken e-mail offers password restore for it (the server answers "already registered"). */
    @Test
    public void duplicateEmailOffersRestorePassword() throws Exception {
        AppTestSupport.otherMember("Fay", Gender.FEMALE);
        launch(false);
        click(R.id.start_reg_with_email);
        fillForm("fay@example.com", "secret123");
        click(R.id.registration_button_registration);

        // The server's already-registered answer becomes a restore dialog that carries the typed
        // e-mail in its arguments.
        RestorePasswordDialog restore = waitForDialog(RestorePasswordDialog.class);
        assertEquals("fay@example.com", restore.getArguments().getString("email"));
        assertTrue(AppTestSupport.dialogTexts().contains(app().getString(R.string.dialog_email_registered_message)));
        // Restoring from the dialog reuses that e-mail without it being typed again.
        restore.getView().findViewById(R.id.dialog_button_restore_password).performClick();
        waitFor("server's answer", () -> "Your password has been sent to fay@example.com".equals(
                ShadowToast.getTextOfLatestToast()));
    }

    /** The form's own checks refuse an invalid e-mail and a short password; nothing reaches the server. */
    @Test
    public void registrationFormRefusesInvalidFields() throws Exception {
        launch(false);
        click(R.id.start_reg_with_email);
        // The address has no domain, so the form's own check refuses it before any request.
        fillForm("gina@", "secret123");
        click(R.id.registration_button_registration);
        waitFor("e-mail refused", () -> AppTestSupport.dialogTexts().contains(app().getString(R.string.notification_email_or_phone_only)));

        // Second round: a valid address with a three-character password.
        fillForm("gina@example.com", "abc");
        click(R.id.registration_button_registration);
        // Only the start of the password message is known, so it is searched in the string form of
        // all dialog texts rather than matched as one whole text.
        waitFor("password refused", () -> AppTestSupport.dialogTexts().toString().contains("The password must be"));
        // Lets anything already queued run, so any request sent would have reached the server
        // before the account is looked up.
        idle();
        assertNull(server.findUserId("gina@example.com"));
    }

    /** At most two registrations per five minutes; after that the third goes ahead. */
    @Test
    public void registrationLimitIsTwoPerFiveMinutes() throws Exception {
        launch(false);
        // Two counted registrations reach the limit before the form is even opened.
        app().getPreferenceManager().incRegistrationsCount();
        app().getPreferenceManager().incRegistrationsCount();
        click(R.id.start_reg_with_email);
        fillForm("hana@example.com", "secret123");
        click(R.id.registration_button_registration);
        waitFor("refusal", () -> AppTestSupport.dialogTexts().contains(app().getString(R.string.registration_attempt_denied)));
        idle();
        assertNull(server.findUserId("hana@example.com"));

        // Moves the last registration 301000 ms into the past, one second beyond the five-minute
        // window of 300000 ms; the form still holds its values, so pressing the button again is
        // enough.
        app().getPreferenceManager().storeValue("last_registration_time", System.currentTimeMillis() - 301000, false);
        click(R.id.registration_button_registration);
        waitFor("account", () -> server.findUserId("hana@example.com") != null);
    }

    /** The Facebook button is the SDK's; a session opened with a token registers and logs in. */
    @Test
    public void facebookTokenRegistersAndLogsIn() throws Exception {
        launch(false);
        // The connect view is the SDK's own LoginButton, so its screen is not driven here and a
        // session is opened directly instead.
        assertTrue(view(R.id.login_facebook_connect) instanceof com.facebook.widget.LoginButton);
        // what the SDK's login screen ends in: an active session opened with the user's token
        Session.openActiveSessionWithAccessToken(auth, AccessToken.createFromExistingAccessToken("fb-token-1",
                new Date(System.currentTimeMillis() + 3600000), new Date(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                app().getFacebookManager().getAllPermission()), null);

        // Opening a session whose token expires an hour ahead (3600000 ms) is enough for the app
        // to register and log in.
        mainStarted();
        assertNotNull(server.findUserId("fbuser"));
    }

    /** A Google+ token without gender and birthday: the app asks for both, then registers. */
    @Test
    public void googlePlusTokenAsksGenderAndBirthdayThenLogsIn() throws Exception {
        launch(false);
        click(R.id.login_google_connect); // Play services cannot answer here
        // what GooglePlusManager's token task does with the token it gets
        app().getPreferenceManager().setGooglePlusAuthToken("gplus-token-1");
        // The token carries no gender or birthday, so the dialogs below are the app asking for
        // both before it registers.
        app().getNetworkManager().requestGooglePlusConnectedUser();

        GenderPickerDialog gender = waitForDialog(GenderPickerDialog.class);
        // Male is chosen and confirmed; the birthday notice comes only after that.
        gender.getView().findViewById(R.id.dialog_radio_male).performClick();
        gender.getView().findViewById(R.id.dialog_positive_button).performClick();
        waitFor("birthday notice", () -> AppTestSupport.dialogTexts().contains(app().getString(R.string.notification_birthday_empty)));
        // The notice is a plain dialog, reached as the latest shown dialog rather than by a
        // fragment type.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        DatePickerDialog picker = waitForDialog(DatePickerDialog.class);
        // Confirms the date the picker starts with.
        picker.getView().findViewById(R.id.dialog_positive_button).performClick();

        mainStarted();
        assertNotNull(server.findUserId("gplususer"));
    }

    /** Own profile, settings, Log out: the session ends on the server and here; auth and the reminder. */
    @Test
    public void logOutFromSettings() throws Exception {
        AppTestSupport.signedUpHere("Ivy", Gender.FEMALE);
        // Taken before the log-out, so this client still holds the stored session and can show
        // afterwards that the server rejects it.
        PhoenixAPI stored = storedClient(); // the session as the app started next would read it
        MainActivity main = mainActivitySignedIn();
        // Settings is reached from the own profile's options menu.
        app().getFragmentMediator().showOwnProfile();
        idle();
        // Selects a menu item of id 0 in the options panel; the wait below confirms that this
        // opened settings.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(0));
        waitFor("settings", () -> content(main) instanceof SettingsFragment);
        // The settings list sits in a child fragment of the settings screen, found by its tag.
        ListView list = (ListView) content(main).getChildFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT_TAG")
                .getView().findViewById(android.R.id.list);
        // Laid out so that its rows exist and the item can be found by its text.
        AppTestSupport.layout(list);
        AppTestSupport.clickItem(list, app().getString(R.string.settings_log_out));

        Intent next = startedActivity();
        // The log-out returns to the app's own AuthActivity, while the banner flag is the key
        // declared by the SDK's base AuthActivity.
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra(com.galbeto.sdk.ui.activity.AuthActivity.EXTRAS_KEY_SHOW_LOGOUT_BANNER));
        // The session's end is checked four ways: the manager's state, the live session, a new
        // client reading storage, and the server refusing the old client.
        assertFalse(app().getNetworkManager().isLoggedIn());
        assertFalse(app().getNetworkManager().getPhoenixSession().isAlive());
        assertFalse(storedClient().getSession().isAlive());
        assertFalse(AppTestSupport.execute(stored, new ProfileAction()).isSuccess());
        // The log-out must leave an alarm scheduled.
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    // ------------------------------------------------------------------ helpers

    private void launch(boolean firstRun) throws Exception {
        // Set before the activity is built, so that its start-up sees it: true leads through the
        // start screen to the registration form.
        app().getPreferenceManager().setFirstRun(firstRun);
        // Built through setup and tracked by AppTestSupport, then kept in auth for the view
        // helpers.
        auth = AppTestSupport.track(Robolectric.buildActivity(AuthActivity.class).setup()).get();
        idle();
    }

    /** A new API client of the app's context, with the session in storage. */
    private static PhoenixAPI storedClient() {
        // Uses the app's own server address resource, so it talks to the same server as the app.
        return new PhoenixAPI.Builder(app()).setServerUrl(app().getString(R.string.server_url)).create();
    }

    private MainActivity mainActivitySignedIn() throws Exception {
        // No first-run flag is set; with a session already stored, the auth screen goes on to
        // MainActivity by itself.
        auth = AppTestSupport.track(Robolectric.buildActivity(AuthActivity.class).setup()).get();
        return mainStarted();
    }

    /** The MainActivity that the auth screen starts, built from its intent. */
    private MainActivity mainStarted() throws Exception {
        // Fails unless the started activity is MainActivity, then builds MainActivity from that
        // very intent, extras and flags included.
        Intent intent = startedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = AppTestSupport.track(Robolectric.buildActivity(MainActivity.class, intent).setup()).get();
        idle();
        return main;
    }

    private static Intent startedActivity() throws Exception {
        // A one-element array, because the lambda cannot assign a local; getNextStartedActivity
        // removes the intent it returns, so each call yields the next started activity in order.
        Intent[] started = new Intent[1];
        waitFor("started activity", () -> {
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null;
        });
        return started[0];
    }

    private void fillForm(String email, String password) throws Exception {
        // Waits for the form, so a call can directly follow a click on the start screen.
        waitFor("registration form", () -> child() instanceof OneStepRegistrationFragment);
        view(R.id.gender_selector_female).performClick();
        TextView mail = (TextView) view(R.id.input_email);
        // The field gets focus first, as it would when a user types, and only then gets its text.
        mail.requestFocus();
        mail.setText(email);
        ((TextView) view(R.id.registration_password)).setText(password);
        click(R.id.registration_birthday);
        DatePickerDialog picker = waitForDialog(DatePickerDialog.class);
        WheelView year = (WheelView) picker.getView().findViewById(R.id.date_picker_wheel_year);
        // Moves the year wheel ten items back from where it starts, giving an older birthday than
        // the default.
        year.setCurrentItem(year.getCurrentItem() - 10);
        picker.getView().findViewById(R.id.dialog_positive_button).performClick();
        // The location field fills itself in after the birthday is set, so waiting for it returns
        // a complete form.
        waitFor("location example", () -> ((TextView) view(R.id.registration_location)).length() > 0);
    }

    private void typeLogin(String email, String password) throws Exception {
        TextView mail = (TextView) view(R.id.input_email);
        mail.requestFocus();
        mail.setText(email);
        ((TextView) view(R.id.login_edit_password)).setText(password);
        click(R.id.login_button_login);
    }

    private Fragment child() {
        // Looks in the auth fragment's child manager, where the start, registration, login and
        // restore screens take turns in fragment_container.
        return app().getFragmentMediator().findAuthFragment().getChildFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    private View view(int id) {
        // Searches the whole auth activity, whatever child screen is shown.
        return auth.findViewById(id);
    }

    private void click(int id) throws Exception {
        view(id).performClick();
        // Idles after each click, so the transaction or request it caused has run before the next
        // step.
        idle();
    }

    private <T extends DialogFragment> T waitForDialog(Class<T> type) throws Exception {
        return waitForDialog(auth, type);
    }

    private static <T extends DialogFragment> T waitForDialog(android.support.v4.app.FragmentActivity activity,
            Class<T> type) throws Exception {
        List<T> found = new ArrayList<T>();
        waitFor(type.getSimpleName(), () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Must be added and have a view, because callers go straight to
                // getView().findViewById.
                if (type.isInstance(f) && f.isAdded() && f.getView() != null) {
                    // The list lets the lambda pass its match out; the first matching fragment
                    // wins.
                    found.add(type.cast(f));
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    private static DatingApplication app() {
        return (DatingApplication) RuntimeEnvironment.getApplication();
    }

    private static void idle() throws Exception {
        // An always-true condition gives a single pass of idleUntil, letting what is already
        // queued run.
        AppTestSupport.idleUntil("idle", () -> true);
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        AppTestSupport.idleUntil(what, condition);
    }

    /** A screen paused and resumed without a stop (a dialog over it) still shows the progress a request asks for. */
    @Test
    public void progressShowsAfterPauseAndResume() throws Exception {
        // Kept as a controller so that the activity can be paused and resumed with no stop in
        // between.
        org.robolectric.android.controller.ActivityController<AuthActivity> controller =
                AppTestSupport.track(Robolectric.buildActivity(AuthActivity.class).setup());
        auth = controller.get();
        idle();
        controller.pause().resume();
        // The show-progress event comes after the resume, and the bar must be visible even though
        // the screen was paused.
        app().getEventBus().post(com.galbeto.sdk.events.BusEventChangeProgressVisibility.getEventShowProgressDisabledUI());
        assertEquals(View.VISIBLE, view(R.id.progress_bar).getVisibility());
    }
}
