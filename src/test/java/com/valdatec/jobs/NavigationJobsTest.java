package com.valdatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Browser;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType;
import com.galbeto.sdk.model.SlideMenuItem;
import com.galbeto.sdk.remarketing.BannerImageView;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.fragment.ActivitiesFragment;
import com.galbeto.sdk.ui.fragment.OwnProfilePhotosFragment;
import com.galbeto.sdk.ui.widget.notification.NotificationView;
import com.valdatec.AppTestSupport;
import com.valdatec.ui.activity.AuthActivity;

import standin.server.StandInServer;
import tn.phoenix.api.PhoenixAPI;
import tn.phoenix.api.actions.UploadPhotoAction;
import tn.phoenix.api.actions.askfor.AskForPhotoAction;
import tn.phoenix.api.data.Gender;

/**
 * The jobs seen in MainActivity: push and ask-for-photo pop-ups, rate the app, remarketing,
 * the left menu and back on Search, each from the launcher that logs the stored session in.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {

    private StandInServer server;
    private DatingApplication app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = (DatingApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    private MainActivity main(String screenName) throws Exception {
        return AppTestSupport.mainActivitySignedIn(screenName, Gender.FEMALE);
    }

    // "asked for your photo" arrives while the app shows: stored, popped up, and opens photo upload
    @Test
    public void askedForPhotoIsStoredPoppedUpAndOpensPhotoUpload() throws Exception {
        MainActivity main = main("Fay");
        PhoenixAPI bob = AppTestSupport.otherMember("Bob", Gender.MALE);
        AppTestSupport.execute(bob, new UploadPhotoAction(new ByteArrayInputStream(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1}),
                "bob.png", null));
        AppTestSupport.execute(bob, new AskForPhotoAction(server.findUserId("fay@example.com")));
        AppTestSupport.idleUntil("ask-for stored", () -> !app.getAskForManager().getItems().isEmpty());
        tapPopUp(main);
        assertTrue(main.getCurrentContentFragment() instanceof OwnProfilePhotosFragment);
        assertTrue(main.getDialogHelper().isDialogShowing("upload_dialog_tag"));
    }

    /** The in-app pop-up that NotificationViewManager adds to the activity's window: waits for it and taps it. */
    private static void tapPopUp(MainActivity main) throws Exception {
        assertTrue(clickable(popUp(main)).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the in-app pop-up in the activity's windows. */
    private static View popUp(MainActivity main) throws Exception {
        final WindowManager windows = (WindowManager) main.getSystemService(Context.WINDOW_SERVICE);
        final View[] popUp = new View[1];
        AppTestSupport.idleUntil("pop-up", () -> {
            for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
                if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0
                        && ((ViewGroup) view).getChildAt(0) instanceof NotificationView) {
                    popUp[0] = ((ViewGroup) view).getChildAt(0);
                }
            }
            return popUp[0] != null;
        });
        return popUp[0];
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners() && view.getId() != com.galbeto.sdk.R.id.close) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Intent pushIntent(String type, String tc, String userId) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("com.valdatec").addCategory("com.valdatec")
                .putExtra("type", type).putExtra("tc", tc).putExtra("userID", userId).putExtra("message", "Something new");
    }

    // A push while the app shows becomes a pop-up; its tap opens the chat; delivery and click are tracked
    @Test
    public void pushWhileTheAppShowsPopsUpAndOpensTheChat() throws Exception {
        MainActivity main = main("Gina");
        AppTestSupport.otherMember("Bob", Gender.MALE);
        app.sendBroadcast(pushIntent("mail", "push-1", server.findUserId("bob@example.com")));
        tapPopUp(main);
        assertEquals("CommunicationsFragment", main.getCurrentContentFragment().getClass().getSimpleName());
        AppTestSupport.idleUntil("push tracked", () -> !server.getRecords("pushClick").isEmpty()
                && !server.getRecords("pushDelivery").isEmpty());
        assertTrue(server.getRecords("pushDelivery").get(0).contains("push-1"));
        assertTrue(server.getRecords("pushClick").get(0).contains("push-1"));
    }

    // After the screen turns, the pop-up strip leaves the old window and a push pops up in the new one
    @Test
    public void pushAfterTurningTheScreenPopsUpInTheNewWindow() throws Exception {
        MainActivity main = main("Gina");
        AppTestSupport.otherMember("Bob", Gender.MALE);
        app.sendBroadcast(pushIntent("mail", "push-1", server.findUserId("bob@example.com")));
        View strip = (View) popUp(main).getParent();
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(strip.getParent());
        app.sendBroadcast(pushIntent("mail", "push-2", server.findUserId("bob@example.com")));
        assertNotNull(popUp(main).getParent().getParent());
    }

    // A push while the app is in the background is a status-bar notification, with the push's picture
    // (a one-pixel image of the server); its tap opens the profile
    @Test
    public void pushInTheBackgroundIsANotificationWhoseTapOpensTheProfile() throws Exception {
        MainActivity main = main("Hana");
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        AppTestSupport.otherMember("Bob", Gender.MALE);
        app.sendBroadcast(pushIntent("view", "push-2", server.findUserId("bob@example.com"))
                .putExtra("image", app.getString(com.galbeto.sdk.R.string.server_url) + "/banners/upgrade.png"));

        android.app.NotificationManager manager = (android.app.NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
        AppTestSupport.idleUntil("notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(1, shadowOf(manager).getAllNotifications().get(0).largeIcon.getWidth());
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        // MainActivity is single-top: the tap brings the stopped one back with the new intent
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(tapped.getComponent(), 0).launchMode);
        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnNewIntent(main, tapped);
        host.callActivityOnResume(main);
        AppTestSupport.idleUntil("profile", () -> "UserProfileFragment".equals(
                main.getCurrentContentFragment().getClass().getSimpleName()));
        AppTestSupport.idleUntil("click tracked", () -> !server.getRecords("pushClick").isEmpty());
    }

    // The 4th login shows "rate the app"; accepting opens the market and stops it
    @Test
    public void fourthLoginAsksToRateTheAppUntilAccepted() throws Exception {
        // a member who logged in three times before on this phone; the launcher logs her in again
        AppTestSupport.signedUpHere("Ines", Gender.FEMALE);
        app.getPreferenceManager().setCurrentUserId(server.findUserId("ines@example.com"));
        app.getPreferenceManager().setLoginIndex(3);
        logInAgain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList(app.getString(com.galbeto.sdk.R.string.dialog_rate_app_title), app.getString(com.galbeto.sdk.R.string.no),
                app.getString(com.galbeto.sdk.R.string.dialog_rate_app_button)), AppTestSupport.dialogTexts());
        assertTrue(dialog.findViewById(com.galbeto.sdk.R.id.dialog_rate_app_button).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(app.getRateTheAppPopupManager().needToShowAfterLogin());
    }

    /** The launcher logs the stored session in again and starts MainActivity, returned. */
    private MainActivity logInAgain() throws Exception {
        AppTestSupport.track(Robolectric.buildActivity(AuthActivity.class).setup());
        final Intent[] started = new Intent[1];
        AppTestSupport.idleUntil("MainActivity started", () -> {
            started[0] = shadowOf(app).getNextStartedActivity();
            return started[0] != null;
        });
        return AppTestSupport.track(Robolectric.buildActivity(MainActivity.class, started[0]).setup()).get();
    }

    // On every third log-in, a paid member's left menu shows the remarketing banner
    @Test
    public void everyThirdLogInAPaidMembersLeftMenuShowsTheRemarketingBanner() throws Exception {
        AppTestSupport.signedUpHere("Lea", Gender.FEMALE);
        String lea = server.findUserId("lea@example.com");
        server.setPaid(lea, true);
        app.getPreferenceManager().setCurrentUserId(lea);
        app.getPreferenceManager().setLoginIndex(2);
        app.getPreferenceManager().storeValue(lea + "REG_TIME", System.currentTimeMillis() - Duration.ofMinutes(31).toMillis(), false);
        MainActivity main = logInAgain();
        BannerImageView banner = AppTestSupport.findView(main.findViewById(com.galbeto.sdk.R.id.left_menu_drawer), BannerImageView.class);
        AppTestSupport.idleUntil("menu banner", () -> banner.getVisibility() == View.VISIBLE && banner.getDrawable() != null);
    }

    /** Moves the clock on and draws the screen, as the device does for each frame (the drawer slides as it draws). */
    private static boolean frame(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View screen = main.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** Opens the left menu with the menu button in the action bar, taps the item of that type and waits until the drawer has closed. */
    private static void openFromMenu(MainActivity main, LeftMenuItemType type) throws Exception {
        ListView menu = (ListView) main.findViewById(com.galbeto.sdk.R.id.left_menu_drawer);
        View button = main.findViewById(com.galbeto.sdk.R.id.menu_button);
        assertTrue(button.isShown());
        button.performClick();
        AppTestSupport.idleUntil("menu open", () -> frame(main) && main.getDrawerLayout().isDrawerOpen(menu));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof SlideMenuItem && ((SlideMenuItem) item).getType() == type) {
                menu.performItemClick(null, i, 0);
            }
        }
        AppTestSupport.idleUntil("menu closed", () -> frame(main) && !main.getDrawerLayout().isDrawerVisible(menu));
    }

    // The left menu lists its items in order and opens their screens; back twice on Search leaves
    @Test
    public void leftMenuOpensItsScreensAndBackTwiceOnSearchLeaves() throws Exception {
        MainActivity main = main("Jade");
        ListView menu = (ListView) main.findViewById(com.galbeto.sdk.R.id.left_menu_drawer);
        List<LeftMenuItemType> types = new ArrayList<LeftMenuItemType>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof SlideMenuItem) {
                types.add(((SlideMenuItem) item).getType());
            }
        }
        assertEquals(1, menu.getHeaderViewsCount());
        assertEquals(Arrays.asList(LeftMenuItemType.SEARCH, LeftMenuItemType.COMMUNICATIONS, LeftMenuItemType.LIKE_OR_NOT,
                LeftMenuItemType.BANNER, LeftMenuItemType.NEAR_ME, LeftMenuItemType.MATCHES, LeftMenuItemType.ACTIVITIES,
                LeftMenuItemType.FAVORITES, LeftMenuItemType.FEEDBACK), types);

        openFromMenu(main, LeftMenuItemType.ACTIVITIES);
        AppTestSupport.idleUntil("Activities", () -> main.getCurrentContentFragment() instanceof ActivitiesFragment);
        // the bar shows the title of the screen
        List<String> title = new ArrayList<String>();
        AppTestSupport.collectTexts(main.getSupportActionBar().getCustomView(), title);
        assertEquals(Arrays.asList("Notifications"), title);

        main.onBackPressed();
        AppTestSupport.idleUntil("Search again", () -> main.getCurrentContentFragment()
                == app.getFragmentMediator().findSearchFragment());
        main.onBackPressed();
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    // A right swipe on Search, from the left part of the screen, opens the left menu
    @Test
    public void rightSwipeOnSearchOpensTheLeftMenu() throws Exception {
        MainActivity main = main("Lea");
        View screen = main.getDrawerLayout();
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 60, 300, 0));
        for (int i = 1; i <= 8; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * i, MotionEvent.ACTION_MOVE, 60 + 30 * i, 300, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, 300, 300, 0));
        AppTestSupport.idleUntil("menu open", () -> frame(main)
                && main.getDrawerLayout().isDrawerOpen(main.findViewById(com.galbeto.sdk.R.id.left_menu_drawer)));
    }

    // Half an hour after registration Favourites shows a remarketing banner; a tap opens its page with the session
    @Test
    public void remarketingBannerAfterHalfAnHourOpensItsPageWithTheSession() throws Exception {
        MainActivity main = main("Kim");
        RemarketingManager remarketing = app.getRemarketingManager();
        assertFalse(remarketing.isBannersAvailable(RemarketingManager.RemarketingPlacement.PROFILE));
        // registered 31 minutes ago
        app.getPreferenceManager().storeValue(app.getPreferenceManager().getCurrentUserId() + "REG_TIME",
                System.currentTimeMillis() - Duration.ofMinutes(31).toMillis(), false);

        openFromMenu(main, LeftMenuItemType.FAVORITES);
        BannerImageView banner = (BannerImageView) main.findViewById(com.galbeto.sdk.R.id.remarketing_banner);
        AppTestSupport.idleUntil("banner", () -> banner.getDrawable() != null);
        assertTrue(banner.performClick());
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().contains("zone=mobApp_profile"));
        assertTrue(page.getBundleExtra(Browser.EXTRA_HEADERS).getString("Authorization").startsWith("Bearer "));
    }
}
