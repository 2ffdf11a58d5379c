/*
 * Checks the app's background work under Robolectric by doing the host's part by hand. Broadcasts
 * are sent to the app's package and delivered by idling the main looper. Alarms are fired from the
 * shadow alarm manager, and any service they start is built from the started intent and run
 * through a ServiceController. Each test has a local server started in setUp and stopped in
 * tearDown, plus the application in app. logIn signs a member in through the NetworkManager, while
 * alarmFor and notification read back what the app scheduled and posted.
 */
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
import com.talvodor.sdk.api.UploadService;
import com.talvodor.sdk.db.DatabaseManager;
import com.talvodor.sdk.db.EventDAO;
import com.talvodor.sdk.tracking.Event;
import com.valdatec.AppTestSupport;
import com.valdatec.ui.activity.AuthActivity;

import standin.server.StandInServer;
import tn.phoenix.api.PhoenixAPI;
import tn.phoenix.api.actions.TrackProfileViewAction;
import tn.phoenix.api.actions.UploadPhotoAction;
import tn.phoenix.api.actions.askfor.AskForPhotoAction;
import tn.phoenix.api.data.Gender;

/**
 * Push, receivers, polling service and the other background jobs, with the host's part
 * done the way Android does it (broadcasts, alarms, the service started by its intent).
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Local server for the test; its records and accounts show what the app sent.
     */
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

    /** Logs the app in with e-mail and password as the log-in screen does (the login is saved). */
    private String logIn(String screenName) throws Exception {
        AppTestSupport.signedUpHere(screenName, Gender.FEMALE);
        // The e-mail is the lower-cased screen name plus the example domain.
        String email = screenName.toLowerCase() + "@example.com";
        final NetworkManager network = app.getNetworkManager();
        // Logs in through NetworkManager directly, with no screen, and waits until it reports a
        // logged-in state.
        network.requestLogin(new LoginData(email, email, "secret123"));
        AppTestSupport.idleUntil("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return network.isLoggedIn();
            }
        });
        // The server's id for the account, which later steps use as this member's id.
        return server.findUserId(email);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> target) {
        // Matches on the explicit component of each alarm's saved intent; intents without one are
        // skipped, and null means no alarm targets the class.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return alarm;
            }
        }
        return null;
    }

    private Notification notification(int id) {
        android.app.NotificationManager manager = (android.app.NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow keeps posted notifications by their id.
        return shadowOf(manager).getNotification(id);
    }

    // The Application's alarm starts ActivityService, which fetches the visitors and stops
    @Test
    public void activityServiceStartedByTheAlarmFetchesVisitorsNotifiesAndStops() throws Exception {
        String me = logIn("Ann");
        // Shows and then hides a screen, leaving the app with no UI before the visit arrives.
        app.setHaveUI(true);
        app.setHaveUI(false);
        PhoenixAPI bob = AppTestSupport.otherMember("Bob", Gender.MALE);
        // Another member views this profile, giving the service one visitor to fetch.
        AppTestSupport.execute(bob, new TrackProfileViewAction(me));

        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(ActivityService.class);
        // Firing only sends the alarm's intent; the started service is then taken from the shadow
        // and run by hand with start id 1.
        alarms().fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        final ServiceController<ActivityService> controller = Robolectric.buildService(ActivityService.class, started);
        controller.create().startCommand(0, 1);
        // The service must stop itself when its work is done, and that flag, not a timer, ends the
        // wait.
        AppTestSupport.idleUntil("service stops", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(controller.get()).isStoppedBySelf();
            }
        });
        // Exactly the one visitor produced by the view above.
        assertEquals(1, app.getVisitorsManager().getItems().size());

        // With no screen shown, the new visitor is a status-bar notification; its tap opens the profile
        android.app.NotificationManager manager = (android.app.NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
        AppTestSupport.idleUntil("notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        // Sends the notification's content intent as a tap would; MainActivity is then built from
        // the activity intent it started.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals("action_visitor", tapped.getStringExtra("notification_action"));
        MainActivity main = AppTestSupport.track(Robolectric.buildActivity(MainActivity.class, tapped).setup()).get();
        // The profile screen is recognised by its class name only.
        AppTestSupport.idleUntil("profile", () -> "UserProfileFragment".equals(
                main.getCurrentContentFragment().getClass().getSimpleName()));
    }

    // Boot completed re-arms the background polling and the stored reminders
    @Test
    public void bootCompletedRearmsPollingAndReminders() {
        // Arms a reminder first, then clears every scheduled alarm, so that only the boot receiver
        // can bring them back.
        app.getNotificationManager().setRegistrationNotificationAlarm();
        ShadowAlarmManager.reset();
        // setPackage keeps the broadcast within the app, and idling the main looper delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(alarmFor(ActivityService.class));
        assertNotNull(alarmFor(AuthorizeRemindersReceiver.class));
    }

    // The log-in reminder armed on logout shows a notification that opens the log-in screen
    @Test
    public void loginReminderAfterLogoutOpensTheLoginScreen() throws Exception {
        logIn("Cleo");
        final NetworkManager network = app.getNetworkManager();
        // Logging out is what arms the reminder checked below.
        network.requestLogout();
        AppTestSupport.idleUntil("logout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !network.isLoggedIn();
            }
        });
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(AuthorizeRemindersReceiver.class);
        // Kept to show that firing the reminder schedules the next one later.
        long firstTrigger = alarm.triggerAtTime;
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        // The notification's tap intent must open AuthActivity with the log-in action.
        Intent open = shadowOf(notification(2002).contentIntent).getSavedIntent();
        assertEquals(AuthActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("action_login", open.getStringExtra("notification_action"));
        assertTrue(alarmFor(AuthorizeRemindersReceiver.class).triggerAtTime > firstTrigger);
    }

    // An app update registers for GCM again
    @Test
    public void packageReplacedRegistersForPushAgain() {
        app.getPushMessageManager().registerGCM();
        // The token from the first registration, compared with the one stored after the update.
        String before = app.getPreferenceManager().getGCMToken();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        String after = app.getPreferenceManager().getGCMToken();
        assertNotNull(after);
        // A different token shows that a new registration took place, not a reread of the stored
        // one.
        assertNotEquals(before, after);
    }

    // The install referrer reaches the partner conversion and the install tracking
    @Test
    public void installReferrerCountsPartnerConversionAndTracksInstall() throws Exception {
        // Counter read before the broadcast, so the check below sees exactly one new download
        // goal.
        int before = IMAdTracker.getInstance().getReportedAppDownloadGoals();
        app.getPreferenceManager().setInstallWithoutReferrerTracked(true);
        // The referrer arrives percent-encoded, and the server's install record must still contain
        // the source name.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source%3Dinmobi_aa%26utm_campaign%3Dspring"));
        AppTestSupport.idleUntil("install tracked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.getRecords("install").isEmpty();
            }
        });
        assertEquals(before + 1, IMAdTracker.getInstance().getReportedAppDownloadGoals());
        assertTrue(server.getRecords("install").get(0).contains("inmobi_aa"));
    }

    // A GCM registration id is stored and sent to the server for the member
    @Test
    public void gcmRegistrationIdIsStoredAndSent() throws Exception {
        final String me = logIn("Dora");
        // A registration result addressed to the app's package and category, carrying the id the
        // server must then hold for this member.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("registration_id", "reg-42"));
        AppTestSupport.idleUntil("registration sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "reg-42".equals(server.getPushRegistrationId(me));
            }
        });
        // The id is also kept in the app's preferences.
        assertEquals("reg-42", app.getPreferenceManager().getGCMToken());
    }
    // Events reach the Tag Manager data layer, and BMT's database, whose upload is scheduled
    @Test
    public void trackedEventsReachTheTagManagerDataLayerAndBMT() throws Exception {
        // The data layer is read right after the call with no wait, so the event's keys are
        // already there.
        app.getTrackingManager().trackEvent(GATracking.Category.REMINDERS, GATracking.Action.SHOW,
                GATracking.Label.LOGIN_REMINDER);
        DataLayer dataLayer = TagManager.getInstance(app).getDataLayer();
        assertEquals(GATracking.Category.REMINDERS.toString(), dataLayer.get("eventCategory"));
        assertEquals(GATracking.Label.LOGIN_REMINDER.toString(), dataLayer.get("eventLabel"));

        // a screen shows: BMT's session starts (stored on its own thread after the install event)
        app.setHaveUI(true);
        // Read from BMT's DAO: one install event must sit beside the session-start event.
        EventDAO bmt = DatabaseManager.getInstance(app).getEventDAO();
        AppTestSupport.idleUntil("BMT session start", () -> !bmt.readItemsByType(Event.Type.OTHER).isEmpty());
        assertEquals("Session started", bmt.readItemsByType(Event.Type.OTHER).get(0).getTitle());
        assertEquals(1, bmt.readItemsByType(Event.Type.INSTALL).size());
        // Uploads are scheduled as a repeating alarm every fifteen minutes.
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmFor(UploadService.class).interval);
    }
    // Losing the connection shows the "connection lost" dialog, its return hides it
    @Test
    public void connectivityChangeShowsAndHidesTheConnectionLostDialog() {
        // A running AuthActivity, whose dialog helper tracks the dialog by its tag.
        AuthActivity activity = AppTestSupport.track(Robolectric.buildActivity(AuthActivity.class).setup()).get();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network can be restored for the second half.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network, followed by the connectivity broadcast the system would send.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getDialogHelper().isDialogShowing("connection_lost"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getDialogHelper().isDialogShowing("connection_lost"));
    }

    // A minimum version above the app's shows the update dialog
    @Test
    public void minimumVersionAboveTheAppsShowsTheUpdateDialog() throws Exception {
        // A minimum version of 1000, above the app's own, so the launcher must offer the update.
        server.setMinAppVersion(1000);
        AppTestSupport.track(Robolectric.buildActivity(AuthActivity.class).setup());
        final String motivation = app.getString(com.galbeto.sdk.R.string.update_app_motivation);
        // Matched by text anywhere in the view tree of the latest showing dialog, since no dialog
        // type is given.
        AppTestSupport.idleUntil("update dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && containsText(dialog.getWindow().getDecorView(), motivation);
        });
    }

    // a server down for maintenance (HTTP 503): the launcher's first call shows the maintenance dialog
    @Test
    public void aServerDownForMaintenanceShowsTheMaintenanceDialog() throws Exception {
        // The server answers as if down for maintenance, starting with the launcher's first call.
        server.setMaintenance(true);
        AppTestSupport.track(Robolectric.buildActivity(AuthActivity.class).setup());
        final String maintenance = app.getString(com.galbeto.sdk.R.string.dialog_maintenance);
        AppTestSupport.idleUntil("maintenance dialog", () -> AppTestSupport.dialogTexts().contains(maintenance));
    }

    // An install referrer with a bare percent sign ("50% off") is received without a crash
    @Test
    public void installReferrerWithABarePercentSignIsReceivedWithoutACrash() {
        // The referrer holds a bare percent sign, which is not valid percent-encoding; the test
        // passes if delivery throws nothing.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=inmobi_aa&utm_content=50% off"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches a view tree depth-first for a TextView whose text equals the given string exactly;
     * a partial match does not count, and the search stops at the first hit.
     */
    private static boolean containsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (containsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    // A push in the background whose picture does not load is still a status-bar notification
    @Test
    public void backgroundPushWhosePictureFailsToLoadIsStillANotification() throws Exception {
        logIn("Lena");
        AppTestSupport.otherMember("Bob", Gender.MALE);
        // A push of type view about another member, with an image address under the server that
        // has no photo behind it.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("com.valdatec")
                .addCategory("com.valdatec").putExtra("type", "view").putExtra("tc", "push-3")
                .putExtra("userID", server.findUserId("bob@example.com")).putExtra("message", "Something new")
                .putExtra("image", app.getString(com.galbeto.sdk.R.string.server_url) + "/photos/missing.png"));

        final android.app.NotificationManager manager = (android.app.NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Any posted notification counts: a failed image load must not keep one from being shown.
        AppTestSupport.idleUntil("notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(manager).getAllNotifications().isEmpty();
            }
        });
    }
}
