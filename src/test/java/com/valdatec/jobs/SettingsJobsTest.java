/*
 * Drives the signed-in app screens under Robolectric against the server that AppTestSupport starts
 * before each test and stops after each, and checks both what the UI shows and what the server
 * stored. Each test first calls signedIn, which opens the main activity for a freshly signed-up
 * member and also signs the same account in through a second API client, api, used to change or
 * read server state as another device would. Settings screens are reached through openSetting,
 * which shows Settings if needed, taps the row with a given label and returns the child fragment
 * it opened. Asynchronous results are awaited with idle, which polls a condition. content() reads
 * main, so the helpers only work after signedIn has set it.
 */
package com.valdatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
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
import org.robolectric.shadows.ShadowToast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.fragment.BlackListFragment;
import com.galbeto.sdk.ui.fragment.ContactUsFragment;
import com.galbeto.sdk.ui.fragment.PinBoardFragment;
import com.galbeto.sdk.ui.fragment.SettingsFragment;
import com.galbeto.sdk.ui.fragment.child.BillingHistoryFragment;
import com.valdatec.AppTestSupport;

import standin.server.StandInServer;
import tn.phoenix.api.PhoenixAPI;
import tn.phoenix.api.actions.LoginAction;
import tn.phoenix.api.actions.NotificationSubscriptionsAction;
import tn.phoenix.api.actions.FeedAction;
import tn.phoenix.api.actions.UpdatePasswordAction;
import tn.phoenix.api.actions.UploadPhotoAction;
import tn.phoenix.api.actions.feed.AddPinEventAction;
import tn.phoenix.api.data.Gender;
import tn.phoenix.api.data.feed.FeedActivity;
import tn.phoenix.api.data.feed.event.FeedEvent;

/** Pin board and news feed, settings, notification settings, contact us. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobsTest {

    /**
     * Bytes uploaded as the other member's photo file in pinBoardListsAPinnedPhotoAndSharesIt.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};

    /**
     * Assigned per test by startServer and read to check what the server recorded, such as user
     * ids by name and contact-us records.
     */
    private StandInServer server;
    /**
     * A second client signed in as the same member; assigned by signedIn, so it stays null until a
     * test calls that.
     */
    private PhoenixAPI api;
    /**
     * Main activity returned by signedIn; content(), the left menu lookup and the back presses all
     * dereference it.
     */
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        // The server must be running before signedIn, because signing in goes through it.
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void changeScreenNameInSettings() throws Exception {
        signedIn();
        View screen = openSetting(R.string.settings_change_screen_name).getView();
        ((TextView) screen.findViewById(R.id.change_screen_name_field)).setText("Annabel");
        screen.findViewById(R.id.change_screen_name_btn).performClick();
        // Passes only when all three agree: the server finds a user by the new name, the current
        // user's vCard holds it, and the latest toast mentions it. The toast is null-checked first
        // because none may have shown yet.
        idle("new screen name stored and shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.findUserId("Annabel") != null
                        && "Annabel".equals(app().getUserManager().getCurrentUser().getVCard().getScreenName())
                        && ShadowToast.getTextOfLatestToast() != null
                        && ShadowToast.getTextOfLatestToast().contains("Annabel");
            }
        });
    }

    @Test
    public void changePasswordInSettings() throws Exception {
        signedIn();
        changePassword("newsecret9");
        idle("password changed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Success is judged by the latest toast equalling the app's save-profile success
                // string exactly.
                return app().getString(R.string.settings_save_profile_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A new client with no session logs in with the new password, so the test proves the
        // server accepted the change, not just the app.
        PhoenixAPI fresh = new PhoenixAPI.Builder(app()).setServerUrl(app().getString(R.string.server_url)).create();
        assertTrue(AppTestSupport.execute(fresh, new LoginAction("anna@example.com", "newsecret9")).isSuccess());
    }

    @Test
    public void passwordChangedElsewhereIsRefusedByTheServerAndShown() throws Exception {
        signedIn();
        // The other device changes the password first, so the current password the app holds (set
        // to secret123 in signedIn) no longer matches when the app then tries its own change.
        assertTrue(AppTestSupport.execute(api, new UpdatePasswordAction("secret123", "fromtheweb1")).isSuccess());
        changePassword("newsecret9");
        idle("refusal shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the server's refusal text to appear among the dialog texts that
                // AppTestSupport collects.
                return AppTestSupport.dialogTexts().contains("Current password is incorrect");
            }
        });
    }

    @Test
    public void settingsListOpensBlacklistAndBillingHistoryWithoutFeedback() throws Exception {
        signedIn();
        app().getFragmentMediator().showSettings();
        // Drains the main looper so the settings list exists before its labels are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The left menu's feedback label must not be one of the settings rows.
        assertFalse(settingsLabels().contains(app().getString(R.string.side_navigation_feedback)));
        assertTrue(openSetting(R.string.settings_blacklist) instanceof BlackListFragment);
        // Back returns to the settings list, so openSetting finds SettingsFragment already in
        // content and taps the next row without reopening Settings.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(openSetting(R.string.settings_billing_history) instanceof BillingHistoryFragment);
    }

    @Test
    public void termsAndConditionsLoadTheServersTermsPage() throws Exception {
        signedIn();
        WebView web = (WebView) openSetting(R.string.settings_terms_and_conditions).getView().findViewById(R.id.web_view);
        // The expected URL is the plain concatenation of the two string resources; no separator is
        // inserted between them.
        assertEquals(app().getString(R.string.server_url) + app().getString(R.string.phoenix_terms),
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void notificationSettingsAreStoredOnTheServer() throws Exception {
        signedIn();
        // Waits until the subscriptions fetched after sign-in report wink notifications on, so the
        // wink row should be drawn checked.
        idle("subscriptions loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app().getNotificationManager().isWinkNotificationEnabled();
            }
        });
        ExpandableListView list = (ExpandableListView) openSetting(R.string.settings_notifications).getView()
                .findViewById(R.id.settings_list);
        // Lays the list out so its rows exist as child views that the loop below can scan.
        AppTestSupport.layout(list);
        String wink = app().getString(R.string.notification_settings_wink);
        // Only laid-out child views are scanned. Each row whose text equals the wink label must
        // start checked, and clicking it toggles that subscription.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof CheckedTextView && wink.contentEquals(((CheckedTextView) row).getText())) {
                assertTrue(((CheckedTextView) row).isChecked());
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
            }
        }
        // The test leaves the screen before waiting, then expects the app's wink flag to turn off.
        main.onBackPressed();
        idle("wink notifications off in the app", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app().getNotificationManager().isWinkNotificationEnabled();
            }
        });
        // Reads the subscriptions through the other client to prove the server stored wink
        // notifications as off.
        assertFalse(AppTestSupport.execute(api, new NotificationSubscriptionsAction()).getResponse().getData()
                .isActivityWinkNotificationEnabled());
        // Visitor notifications must still be on, so only the wink setting changed.
        assertTrue(app().getNotificationManager().isVisitorNotificationEnabled());
    }

    @Test
    public void pinBoardListsAPinnedPhotoAndSharesIt() throws Exception {
        // The other member uploads a photo before sign-in, so the feed read below holds its upload
        // event.
        PhoenixAPI bob = AppTestSupport.otherMember("Bob", Gender.MALE);
        AppTestSupport.execute(bob, new UploadPhotoAction(new ByteArrayInputStream(PNG), "bob.png", null));
        signedIn();
        // Every UPLOAD_PHOTO activity in the feed is pinned. The board check below expects exactly
        // one pin, so the feed must hold exactly one such event.
        for (FeedActivity activity : AppTestSupport.execute(api, new FeedAction()).getResponse().getData().getActivities()) {
            if (activity.getEvent().getActivityType() == FeedEvent.ActivityType.UPLOAD_PHOTO) {
                assertTrue(AppTestSupport.execute(api, new AddPinEventAction(activity)).isSuccess());
            }
        }
        app().getFragmentMediator().showPinBoard();
        idle("the pinned photo listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Returns false until the pin board is the content fragment, since the switch may
                // not have happened on the looper turns run so far.
                if (!(content() instanceof PinBoardFragment)) {
                    return false;
                }
                View board = content().getView();
                AdapterView<?> list = (AdapterView<?>) board.findViewById(android.R.id.list);
                // Both must hold: the count label reads exactly 1 pin and the list's adapter has
                // one item. The list is null-checked before its adapter is used.
                return "1 pin".contentEquals(((TextView) board.findViewById(R.id.pin_board_items_count)).getText())
                        && list != null && list.getAdapter().getCount() == 1;
            }
        });
        // Taps the board's action button; success is the exact share toast checked below.
        content().getView().findViewById(R.id.pin_board_action_button).performClick();
        idle("shared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Your pin board has been shared".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void feedbackFromTheLeftMenuReachesTheServer() throws Exception {
        signedIn();
        // The feedback entry is taken from the left menu drawer, not from settings, which the list
        // test shows has no such row.
        ListView menu = (ListView) main.findViewById(R.id.left_menu_drawer);
        AppTestSupport.layout(menu);
        AppTestSupport.clickItem(menu, app().getString(R.string.side_navigation_feedback));
        // as the drawer calls back once closed (Robolectric draws no frames, so its slide never ends)
        main.onDrawerLayoutClosed(menu);
        idle("contact form", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the contact form and also for its send button to have a click
                // listener, so the tap below reaches the form's handler.
                return content() instanceof ContactUsFragment
                        && content().getView().findViewById(R.id.send_feedback).hasOnClickListeners();
            }
        });
        View form = content().getView();
        // With an empty body the send is refused with a toast. The toast is checked right after
        // the click, with no idling in between.
        form.findViewById(R.id.send_feedback).performClick();
        assertEquals(app().getString(R.string.settings_contact_us_empty_body), ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.contact_us_edit_block)).setText("Great app");
        form.findViewById(R.id.send_feedback).performClick();
        idle("sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one contactUs record on the server, and the form has left content.
                return server.getRecords("contactUs").size() == 1 && !(content() instanceof ContactUsFragment);
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    /** Anna (female, unpaid) signed in on this phone, and also on another device (api). */
    private void signedIn() throws Exception {
        // Opens the main activity signed in as a new female member.
        main = AppTestSupport.mainActivitySignedIn("Anna", Gender.FEMALE);
        // As a log-in through the form keeps it (the member was signed up through the API client).
        app().getPreferenceManager().setPassword("secret123");
        // This client is built on an AppTestSupport.OtherDevice instead of the application, and
        // acts as a separate device for the same account.
        api = new PhoenixAPI.Builder(new AppTestSupport.OtherDevice("elsewhere")).setServerUrl(app().getString(R.string.server_url)).create();
        // Fails the test at once if the second sign-in is refused.
        assertTrue(AppTestSupport.execute(api, new LoginAction("anna@example.com", "secret123")).isSuccess());
    }

    /**
     * Animations that an earlier test left running (its bottom-menu swap) stay in nineoldandroids'
     * lists for the main thread, whose frame messages the looper's reset dropped: with them there,
     * a new animation gets no frames and the login animation never ends.
     */

    private void changePassword(String password) throws Exception {
        // Types the same new password into both fields, so the two never differ, then taps the
        // change button.
        View screen = openSetting(R.string.settings_change_password).getView();
        ((TextView) screen.findViewById(R.id.change_password_new_password)).setText(password);
        ((TextView) screen.findViewById(R.id.change_password_retype_new_password)).setText(password);
        screen.findViewById(R.id.change_password_btn).performClick();
    }

    /** Opens Settings as the own profile's action-bar item does, then taps the item with this label. */
    private Fragment openSetting(int label) throws Exception {
        // Settings is shown only when it isn't already the content fragment, so repeated calls
        // reuse the open list.
        if (!(content() instanceof SettingsFragment)) {
            app().getFragmentMediator().showSettings();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = settingsList();
        AppTestSupport.layout(list);
        AppTestSupport.clickItem(list, app().getString(label));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns whatever fragment now sits in the settings list container. This is null if the
        // tap opened nothing there, and callers use it without checking.
        return content().getChildFragmentManager().findFragmentById(R.id.settings_list_container);
    }

    /**
     * The list lives in the child fragment tagged SETTINGS_FRAGMENT_TAG inside the content
     * fragment. It throws NullPointerException when Settings is not the content fragment.
     */
    private ListView settingsList() {
        return (ListView) content().getChildFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT_TAG").getView()
                .findViewById(android.R.id.list);
    }

    /**
     * Labels come from the adapter items' string forms, so every row counts, including rows that
     * are not laid out on screen.
     */
    private List<String> settingsLabels() {
        List<String> labels = new ArrayList<String>();
        AdapterView<?> list = settingsList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return labels;
    }

    private Fragment content() {
        // Whatever fragment fills the main content container; it changes as the fragment mediator
        // switches screens.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    private static void idle(String what, Callable<Boolean> condition) throws Exception {
        // Polls condition through AppTestSupport.idleUntil; what is passed along as the name of
        // the awaited state.
        AppTestSupport.idleUntil(what, condition);
    }

    private static DatingApplication app() {
        // Robolectric's application instance is this app's DatingApplication, so the cast holds
        // under this runner.
        return (DatingApplication) RuntimeEnvironment.getApplication();
    }

}
