package com.valdatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.model.SlideMenuItem;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.fragment.ActivitiesFragment;
import com.galbeto.sdk.ui.widget.notification.NotificationView;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.galbeto.sdk.receiver.AuthorizeRemindersReceiver;
import com.galbeto.sdk.service.ActivityService;
import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.valdatec.AppTestSupport;
import com.valdatec.ui.activity.AuthActivity;

import standin.server.StandInServer;
import tn.phoenix.api.PhoenixAPI;
import tn.phoenix.api.actions.TrackProfileViewAction;
import tn.phoenix.api.actions.UploadPhotoAction;
import tn.phoenix.api.actions.askfor.AskForPhotoAction;
import tn.phoenix.api.data.Gender;

/**
: push, receivers, polling service and the other background jobs, with the host's part
 * done the way Android does it (broadcasts, alarms, the service started by its intent).
 */
/**
 * Issue 16, the jobs seen in MainActivity: push and ask-for-photo pop-ups, rate the app, the left
 * menu and back on Search. Each starts from the launcher, which logs the stored session in and
 * starts MainActivity.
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

    /** Signed up here, then the launcher logs in by itself and starts MainActivity, built from that intent. */
    private ActivityController<MainActivity> mainSignedIn(String screenName, int loginsBefore) throws Exception {
        AppTestSupport.signedUpHere(screenName, Gender.FEMALE);
        app.getPreferenceManager().setCurrentUserId(server.findUserId(screenName.toLowerCase() + "@example.com"));
        app.getPreferenceManager().setLoginIndex(loginsBefore);
        Robolectric.buildActivity(AuthActivity.class).setup();
        final Intent[] started = new Intent[1];
        AppTestSupport.idleUntil("MainActivity started", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            started[0] = shadowOf(app).getNextStartedActivity();
            return started[0] != null;
        });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    // job 44: "asked for your photo" arrives while the app shows: stored, popped up, and opens photo upload
    @Test
    public void askedForPhotoIsStoredPoppedUpAndOpensPhotoUpload() throws Exception {
        MainActivity main = mainSignedIn("Fay", 0).get();
        PhoenixAPI bob = AppTestSupport.otherMember("Bob", Gender.MALE);
        AppTestSupport.execute(bob, new UploadPhotoAction(new ByteArrayInputStream(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1}),
                "bob.png", null));
        AppTestSupport.execute(bob, new AskForPhotoAction(server.findUserId("fay@example.com")));
        AppTestSupport.idleUntil("ask-for stored", () -> !app.getAskForManager().getItems().isEmpty());
        tapPopUp(main);
        assertEquals("PhotoUploadFragment", main.getCurrentContentFragment().getClass().getSimpleName());
    }

    /** The in-app pop-up that NotificationViewManager adds to the activity's window: waits for it and taps it. */
    private static void tapPopUp(MainActivity main) throws Exception {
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
        assertTrue(clickable(popUp[0]).performClick());
        shadowOf(Looper.getMainLooper()).idle();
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

    // job 40: a push while the app shows becomes a pop-up; its tap opens the chat; delivery and click are tracked
    @Test
    public void pushWhileTheAppShowsPopsUpAndOpensTheChat() throws Exception {
        MainActivity main = mainSignedIn("Gina", 0).get();
        AppTestSupport.otherMember("Bob", Gender.MALE);
        app.sendBroadcast(pushIntent("mail", "push-1", server.findUserId("bob@example.com")));
        tapPopUp(main);
        assertEquals("CommunicationsFragment", main.getCurrentContentFragment().getClass().getSimpleName());
        AppTestSupport.idleUntil("push tracked", () -> !server.getRecords("pushClick").isEmpty()
                && !server.getRecords("pushDelivery").isEmpty());
        assertTrue(server.getRecords("pushDelivery").get(0).contains("push-1"));
        assertTrue(server.getRecords("pushClick").get(0).contains("push-1"));
    }

    // job 40: a push while the app is in the background is a status-bar notification; its tap opens the profile
    @Test
    public void pushInTheBackgroundIsANotificationWhoseTapOpensTheProfile() throws Exception {
        ActivityController<MainActivity> controller = mainSignedIn("Hana", 0);
        MainActivity main = controller.get();
        controller.pause().stop();
        AppTestSupport.otherMember("Bob", Gender.MALE);
        app.sendBroadcast(pushIntent("view", "push-2", server.findUserId("bob@example.com")));
        shadowOf(Looper.getMainLooper()).idle();

        android.app.NotificationManager manager = (android.app.NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        controller.newIntent(tapped).restart().resume();
        AppTestSupport.idleUntil("profile", () -> "UserProfileFragment".equals(
                main.getCurrentContentFragment().getClass().getSimpleName()));
        AppTestSupport.idleUntil("click tracked", () -> !server.getRecords("pushClick").isEmpty());
    }

    // job 48: the 4th login shows "rate the app"; accepting opens the market and stops it
    @Test
    public void fourthLoginAsksToRateTheAppUntilAccepted() throws Exception {
        mainSignedIn("Ines", 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(com.galbeto.sdk.R.id.dialog_rate_app_button).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(app.getRateTheAppPopupManager().needToShowAfterLogin());
    }
    // job 51: the left menu lists its items in order and opens their screens; back twice on Search leaves
    @Test
    public void leftMenuOpensItsScreensAndBackTwiceOnSearchLeaves() throws Exception {
        MainActivity main = mainSignedIn("Jade", 0).get();
        ListView menu = (ListView) main.findViewById(com.galbeto.sdk.R.id.left_menu_drawer);
        List<LeftMenuItemType> types = new ArrayList<LeftMenuItemType>();
        int activities = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof SlideMenuItem) {
                types.add(((SlideMenuItem) item).getType());
                if (((SlideMenuItem) item).getType() == LeftMenuItemType.ACTIVITIES) {
                    activities = i;
                }
            }
        }
        assertEquals(Arrays.asList(LeftMenuItemType.HEADER, LeftMenuItemType.SEARCH, LeftMenuItemType.COMMUNICATIONS,
                LeftMenuItemType.LIKE_OR_NOT, LeftMenuItemType.BANNER, LeftMenuItemType.NEAR_ME, LeftMenuItemType.MATCHES,
                LeftMenuItemType.ACTIVITIES, LeftMenuItemType.FAVORITES, LeftMenuItemType.FEEDBACK), types);

        menu.performItemClick(null, activities, 0);
        AppTestSupport.idleUntil("Activities", () -> main.getCurrentContentFragment() instanceof ActivitiesFragment);

        main.onBackPressed();
        AppTestSupport.idleUntil("Search again", () -> main.getCurrentContentFragment()
                == app.getFragmentMediator().findSearchFragment());
        main.onBackPressed();
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }
}
