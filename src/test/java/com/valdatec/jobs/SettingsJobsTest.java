package com.valdatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.fragment.BlackListFragment;
import com.galbeto.sdk.ui.fragment.SettingsFragment;
import com.galbeto.sdk.ui.fragment.child.BillingHistoryFragment;
import com.valdatec.AppTestSupport;

import standin.server.StandInServer;
import tn.phoenix.api.PhoenixAPI;
import tn.phoenix.api.actions.LoginAction;
import tn.phoenix.api.actions.NotificationSubscriptionsAction;
import tn.phoenix.api.actions.PaymentZoneAction;
import tn.phoenix.api.actions.UpdatePasswordAction;
import tn.phoenix.api.data.Gender;

/** Jobs 29-35: pin board and news feed, settings, notification settings, contact us. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobsTest {

    private StandInServer server;
    private PhoenixAPI api;
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void changeScreenNameInSettings() throws Exception {
        signedIn("Anna", Gender.FEMALE);
        View screen = openSetting(R.string.settings_change_screen_name).getView();
        ((TextView) screen.findViewById(R.id.change_screen_name_field)).setText("Annabel");
        screen.findViewById(R.id.change_screen_name_btn).performClick();
        idle("new screen name stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.findUserId("Annabel") != null;
            }
        });
        idle("success shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Annabel".equals(app().getUserManager().getCurrentUser().getVCard().getScreenName())
                        && ShadowToast.getTextOfLatestToast() != null
                        && ShadowToast.getTextOfLatestToast().contains("Annabel");
            }
        });
    }

    @Test
    public void changePasswordInSettings() throws Exception {
        signedIn("Anna", Gender.FEMALE);
        changePassword("newsecret9");
        idle("password changed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app().getString(R.string.settings_save_profile_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        PhoenixAPI fresh = new PhoenixAPI.Builder(app()).setServerUrl(app().getString(R.string.server_url)).create();
        assertTrue(AppTestSupport.execute(fresh, new LoginAction("anna@example.com", "newsecret9")).isSuccess());
    }

    @Test
    public void passwordChangedElsewhereIsRefusedByTheServerAndShown() throws Exception {
        signedIn("Anna", Gender.FEMALE);
        assertTrue(AppTestSupport.execute(api, new UpdatePasswordAction("secret123", "fromtheweb1")).isSuccess());
        changePassword("newsecret9");
        idle("refusal shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialogTexts().contains("Current password is incorrect");
            }
        });
    }

    @Test
    public void settingsListOpensBlacklistAndBillingHistoryWithoutFeedback() throws Exception {
        signedIn("Anna", Gender.FEMALE);
        app().getFragmentMediator().showSettings();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settingsLabels().contains(app().getString(R.string.side_navigation_feedback)));
        assertTrue(openSetting(R.string.settings_blacklist) instanceof BlackListFragment);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(openSetting(R.string.settings_billing_history) instanceof BillingHistoryFragment);
    }

    @Test
    public void termsAndConditionsLoadTheServersTermsPage() throws Exception {
        signedIn("Anna", Gender.FEMALE);
        WebView web = (WebView) openSetting(R.string.settings_terms_and_conditions).getView().findViewById(R.id.web_view);
        assertEquals(app().getString(R.string.server_url) + app().getString(R.string.phoenix_terms),
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void notificationSettingsAreStoredOnTheServer() throws Exception {
        signedIn("Anna", Gender.FEMALE);
        idle("subscriptions loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app().getNotificationManager().isWinkNotificationEnabled();
            }
        });
        ExpandableListView list = (ExpandableListView) openSetting(R.string.settings_notifications).getView()
                .findViewById(R.id.settings_list);
        layout(list);
        String wink = app().getString(R.string.notification_settings_wink);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof CheckedTextView && wink.contentEquals(((CheckedTextView) row).getText())) {
                assertTrue(((CheckedTextView) row).isChecked());
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
            }
        }
        main.onBackPressed();
        idle("wink notifications off in the app", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app().getNotificationManager().isWinkNotificationEnabled();
            }
        });
        assertFalse(AppTestSupport.execute(api, new NotificationSubscriptionsAction()).getResponse().getData()
                .isActivityWinkNotificationEnabled());
        assertTrue(app().getNotificationManager().isVisitorNotificationEnabled());
    }

    // ---------------------------------------------------------------- helpers

    private void signedIn(String name, Gender gender) throws Exception {
        main = AppTestSupport.mainActivitySignedIn(name, gender);
        // The Application made its managers before the test's fresh NetworkManager existed, so
        // they are registered again here, as their constructors do (test harness only).
        app().getNetworkManager().registerServerAction(app().getNotificationManager(), NotificationSubscriptionsAction.class);
        app().getNetworkManager().registerServerAction(app().getPaymentManager(), PaymentZoneAction.class);
        app().getNetworkManager().requestNotificationSubscriptions();
        // As a log-in through the form keeps it (the member was signed up through the API client).
        app().getPreferenceManager().setPassword("secret123");
        app().getNetworkManager().requestPaymentZones();
        api = new PhoenixAPI.Builder(new Elsewhere()).setServerUrl(app().getString(R.string.server_url)).create();
        assertTrue(AppTestSupport.execute(api, new LoginAction(name.toLowerCase() + "@example.com", "secret123")).isSuccess());
    }

    /** The same member on another device: preference files of its own. */
    private static class Elsewhere extends ContextWrapper {
        Elsewhere() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public Context getApplicationContext() {
            return this;
        }

        @Override
        public SharedPreferences getSharedPreferences(String name, int mode) {
            return super.getSharedPreferences("elsewhere_" + name, mode);
        }
    }

    private void changePassword(String password) throws Exception {
        View screen = openSetting(R.string.settings_change_password).getView();
        ((TextView) screen.findViewById(R.id.change_password_new_password)).setText(password);
        ((TextView) screen.findViewById(R.id.change_password_retype_new_password)).setText(password);
        screen.findViewById(R.id.change_password_btn).performClick();
    }

    /** Opens Settings as the own profile's action-bar item does, then taps the item with this label. */
    private Fragment openSetting(int label) throws Exception {
        if (!(content() instanceof SettingsFragment)) {
            app().getFragmentMediator().showSettings();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = settingsList();
        layout(list);
        clickItem(list, app().getString(label));
        shadowOf(Looper.getMainLooper()).idle();
        return content().getChildFragmentManager().findFragmentById(R.id.settings_list_container);
    }

    private ListView settingsList() {
        return (ListView) content().getChildFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT_TAG").getView()
                .findViewById(android.R.id.list);
    }

    private List<String> settingsLabels() {
        List<String> labels = new ArrayList<String>();
        AdapterView<?> list = settingsList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return labels;
    }

    private static void clickItem(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<String>();
            collectTexts(list.getChildAt(i), texts);
            if (texts.contains(label)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 2400);
    }

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<String>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void idle(String what, Callable<Boolean> condition) throws Exception {
        AppTestSupport.idleUntil(what, condition);
    }

    private static DatingApplication app() {
        return (DatingApplication) RuntimeEnvironment.getApplication();
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
