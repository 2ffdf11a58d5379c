/*
 * Tests of the app's activity, wink, favourite, match and who-liked-me screens. A member signs in
 * through the launcher, other members act through their own API clients on the local server, and
 * each screen is opened through the fragment mediator. The fields set in setUp, and main, which
 * each test assigns, are shared with the helpers. For that reason, shown, openProfileFromSearch
 * and the mosaic check work only after main is set. All waiting goes through idleUntil, which
 * moves the main looper on in 50 ms steps until the condition holds or 20 seconds pass.
 */
package com.valdatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.NotificationManager;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.WhoLikedMeUser;
import com.galbeto.sdk.service.ActivityService;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.fragment.BaseUserProfileFragment;
import com.galbeto.sdk.ui.fragment.MatchesFragment;
import com.galbeto.sdk.ui.fragment.PaymentFragmentWeb;
import com.galbeto.sdk.ui.widget.FilteredUserPhotoSection;
import com.valdatec.AppTestSupport;

import standin.server.StandInServer;
import tn.phoenix.api.PhoenixAPI;
import tn.phoenix.api.actions.AddUserLikeAction;
import tn.phoenix.api.actions.MatchesAction;
import tn.phoenix.api.actions.TrackProfileViewAction;
import tn.phoenix.api.actions.UploadPhotoAction;
import tn.phoenix.api.actions.WinksActivityAction;
import tn.phoenix.api.data.Gender;
import tn.phoenix.api.data.notification.NotificationSubscriptionsData;
import tn.phoenix.api.rpc.SendWinkAction;

/** Activities, winks, favourites, matches and who-liked-me, like-or-not. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivityJobsTest {

    private StandInServer server;
    /**
     * The Application of this test only; Robolectric makes a new one for each test.
     */
    private DatingApplication app;
    /**
     * Each test assigns this; shown and the other helpers read it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server is started before the Application is read, and both are kept for the whole
        // test.
        server = AppTestSupport.startServer();
        app = (DatingApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void winksAndVisitsShowInActivitiesAndOpenTheSendersProfile() throws Exception {
        main = AppTestSupport.mainActivitySignedIn("Anna", Gender.FEMALE);
        // Anna's user id is the target of the wink and the profile view that follow.
        String me = server.findUserId("anna@example.com");
        // Bruno's client has its own stored session and an open socket before he acts.
        PhoenixAPI bruno = AppTestSupport.otherMember("Bruno", Gender.MALE);
        bruno.executeRPCAction(new SendWinkAction(me));
        AppTestSupport.execute(bruno, new TrackProfileViewAction(me));

        // This runs the service that the app's alarm would start, instead of waiting for the alarm
        // to fire.
        runActivityService();
        app.getFragmentMediator().showActivity();
        final ListView list = (ListView) shown(android.R.id.list);
        // Exactly two rows are expected: one for the wink and one for the profile view.
        waitFor("two activities", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            NotificationData item = (NotificationData) list.getAdapter().getItem(i);
            assertTrue(item.isUnread());
            assertEquals("Bruno", item.getSender().getVCard().getScreenName());
        }
        // Both activities are still unread, because none has been opened yet.
        assertEquals(2, app.getNotificationManager().getUnreadActivities().size());

        // The order of the two rows is not fixed, so this finds the wink's row: 0 if row 0 is the
        // wink, otherwise 1. That value serves as the view index, the position and the id.
        int wink = ((NotificationData) list.getAdapter().getItem(0)).getType() == NotificationData.NotificationType.WINK ? 0 : 1;
        list.performItemClick(list.getChildAt(wink), wink, wink);
        waitFor("Bruno's profile", () -> main.getCurrentContentFragment() instanceof BaseUserProfileFragment
                && "Bruno".equals(main.getCurrentContentFragment().getTitle()));
        // Opening the wink marks only it as read: 2 unread become 1.
        assertEquals(1, app.getNotificationManager().getUnreadActivities().size());
    }

    @Test
    public void theMarkedActivitiesAreRemovedAndTheOthersStay() throws Exception {
        main = AppTestSupport.mainActivitySignedIn("Anna", Gender.FEMALE);
        String me = server.findUserId("anna@example.com");
        // visitor alerts turned off: nothing reloads the list when visits are deleted, it shows what Remove left
        NotificationManager notifications = app.getNotificationManager();
        // Waits until the alert settings have loaded; the second wait confirms that the manager
        // sees the change.
        waitFor("alert settings", () -> notifications.isVisitorNotificationEnabled());
        NotificationSubscriptionsData alerts = notifications.getNotificationSubscriptions().clone();
        alerts.getActivitySettings().getNewBrowseSettings().setEnabled(false);
        app.getNetworkManager().updateNotificationSubscriptions(alerts);
        waitFor("visitor alerts off", () -> !notifications.isVisitorNotificationEnabled());
        // Each visitor signs up on a device of its own and views Anna once, which makes three
        // activities.
        for (String visitor : new String[] {"Bruno", "Carl", "Dora"}) {
            AppTestSupport.execute(AppTestSupport.otherMember(visitor, Gender.MALE), new TrackProfileViewAction(me));
        }

        runActivityService();
        app.getFragmentMediator().showActivity();
        final ListView list = (ListView) shown(android.R.id.list);
        waitFor("three activities", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Row 0 is left unmarked; after Remove it must be the only row, equal to this item.
        Object kept = list.getAdapter().getItem(0);
        // rows 1 and 2 marked (a long tap, then a tap), then Remove in the action mode
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        list.performItemClick(null, 2, 2);
        shown(R.id.action_remove).performClick();
        // Runs the list update posted by Remove before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(kept, list.getAdapter().getItem(0));
    }

    @Test
    public void aWinkFromAProfileReachesTheOtherMember() throws Exception {
        // Bruno signs up first so that he is among the results when Search loads.
        final PhoenixAPI bruno = AppTestSupport.otherMember("Bruno", Gender.MALE);
        main = AppTestSupport.mainActivitySignedIn("Anna", Gender.FEMALE);
        openProfileFromSearch("Bruno");

        shown(R.id.action_button_wink).performClick();
        // Each pass asks the server again through Bruno's client, and that request is itself
        // awaited; the check passes on exactly one wink whose login is "Anna".
        waitFor("Anna's wink at Bruno's", () -> {
            List<tn.phoenix.api.data.User> winks = AppTestSupport.execute(bruno, new WinksActivityAction())
                    .getResponse().getData().getUsers();
            return winks.size() == 1 && "Anna".equals(winks.get(0).getLogin());
        });
    }

    @Test
    public void aFavouriteAddedFromAProfileIsListed() throws Exception {
        // As above, Bruno must exist before Search loads.
        AppTestSupport.otherMember("Bruno", Gender.MALE);
        main = AppTestSupport.mainActivitySignedIn("Anna", Gender.FEMALE);
        openProfileFromSearch("Bruno");

        shown(R.id.action_button_favorites).performClick();
        app.getFragmentMediator().showFavorites();
        final GridView grid = (GridView) shown(R.id.favorites_grid);
        // Exactly one favourite cell is expected.
        waitFor("Bruno in favourites", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
    }

    @Test
    public void whoLikedMeIsLockedForAnUnpaidMemberAndItsBannerOpensPayment() throws Exception {
        main = AppTestSupport.mainActivitySignedIn("Anna", Gender.FEMALE);
        PhoenixAPI bruno = AppTestSupport.otherMember("Bruno", Gender.MALE);
        AppTestSupport.execute(bruno, new AddUserLikeAction(server.findUserId("anna@example.com")));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 48x48 RGB image encoded by ImageIO gives Bruno a photo for his who-liked-me cell.
        ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        AppTestSupport.execute(bruno, new UploadPhotoAction(new ByteArrayInputStream(png.toByteArray()), "b.png", null));

        app.getFragmentMediator().showMatches();
        final GridView grid = (GridView) shown(R.id.liked_grid);
        waitFor("Bruno in who liked me", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // Checks the mosaic handling on Bruno's user before the grid is tapped.
        aCellNeverShowsARecycledMosaic(((WhoLikedMeUser) grid.getAdapter().getItem(0)).getUser());
        // For an unpaid member, tapping a cell shows the upgrade button and leaves Matches as the
        // current screen.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        View upgrade = shown(R.id.upgrade_button);
        assertTrue(main.getCurrentContentFragment() instanceof MatchesFragment);
        upgrade.performClick();
        waitFor("payment page", () -> main.getCurrentContentFragment() instanceof PaymentFragmentWeb);

        // back on the rebuilt grid, Bruno shows once
        main.onBackPressed();
        // The back press pops the payment page; the grid is looked up again because Matches was
        // rebuilt.
        waitFor("who liked me again", () -> main.getCurrentContentFragment() instanceof MatchesFragment);
        final GridView again = (GridView) shown(R.id.liked_grid);
        // A count of 1 means that reloading did not list Bruno twice.
        assertEquals(1, again.getAdapter().getCount());
    }

    @Test
    public void aLikeBackInLikeOrNotIsAMatchForBoth() throws Exception {
        main = AppTestSupport.mainActivitySignedIn("Anna", Gender.FEMALE);
        PhoenixAPI bruno = AppTestSupport.otherMember("Bruno", Gender.MALE);
        String anna = server.findUserId("anna@example.com");
        AppTestSupport.execute(bruno, new AddUserLikeAction(anna));
        // like-or-not passes over members without a photo
        AppTestSupport.execute(bruno, new UploadPhotoAction(new ByteArrayInputStream(new byte[] {(byte) 0x89, 'P', 'N', 'G'}), "b.png", null));

        // Bruno has already liked Anna, so her like here makes a match on both sides.
        app.getFragmentMediator().showLikeOrNot();
        shown(R.id.like_or_not_button_like).performClick();
        // Polls Bruno's matches until one appears, then checks that it is Anna's.
        waitFor("Bruno's match", () -> !AppTestSupport.execute(bruno, new MatchesAction()).getResponse().getData().getUsers().isEmpty());
        assertEquals(anna, AppTestSupport.execute(bruno, new MatchesAction()).getResponse().getData().getUsers().get(0).getId());

        app.getFragmentMediator().showMatches();
        // The app's own matches manager must also hold exactly one item once Matches is open.
        waitFor("Anna's match", () -> app.getMatchesManager().getItems().size() == 1);
    }

    /**
     * A who-liked-me cell bound to the member, then rebound to another (as the grid reuses it): neither a mosaic
     * that its worker finishes after the rebind, nor one on show then, nor the loader's photo itself (what a mosaic
     * size of 1 gives) is left recycled on the cell or in the loader's hands.
     */
    private void aCellNeverShowsARecycledMosaic(User liker) throws Exception {
        // Each filter call records its thread (so the test can join it) and its source bitmap (so
        // the test can check it for recycling).
        final List<Thread> workers = new ArrayList<Thread>();
        final List<Bitmap> sources = new ArrayList<Bitmap>();
        // Only run 1's worker blocks on the latch; after the first countDown, later awaits return
        // at once.
        final CountDownLatch go = new CountDownLatch(1);
        FilteredUserPhotoSection cell = new FilteredUserPhotoSection(main, null) {
            @Override
            protected Bitmap getFilteredBitmap(Bitmap bitmap) {
                workers.add(Thread.currentThread());
                sources.add(bitmap);
                try {
                    go.await();
                } catch (InterruptedException e) {
                    // the rebind interrupts: the mosaic is made all the same
                }
                // The third call returns its source unchanged, which is the mosaic size 1 case of
                // the doc comment; runs 1 and 2 use the real filter.
                return sources.size() == 3 ? bitmap : super.getFilteredBitmap(bitmap);
            }
        };
        User me = app.getUserManager().getCurrentUser();
        // Each run binds the liker, waits for the run's worker, releases it and joins it. It then
        // rebinds to the current user, as a reused grid cell would be.
        for (int run = 1; run <= 3; run++) {
            cell.bindData(liker, 100, 100);
            final int started = run;
            waitFor("mosaic worker", () -> workers.size() == started);
            go.countDown();
            workers.get(run - 1).join();
            // From run 2 on, the liker's finished mosaic must be on the cell before the rebind;
            // run 1 is not checked here.
            if (run > 1) {
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(cell.getImageView().getDrawable() instanceof BitmapDrawable);
            }
            cell.bindData(me, 100, 100);
            shadowOf(Looper.getMainLooper()).idle();
            Drawable shown = cell.getImageView().getDrawable();
            // Fails if the drawable now shown holds a recycled bitmap, or if this run's source was
            // recycled.
            assertFalse("run " + run, shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().isRecycled()
                    || sources.get(run - 1).isRecycled());
        }
    }

    /** Opens Search and taps the named member's row, as a user opens a profile. */
    private void openProfileFromSearch(final String name) throws Exception {
        app.getFragmentMediator().showSearch();
        // clickUser returns true only once a row was clicked, so this keeps retrying until
        // Search's results have loaded.
        waitFor(name + " in search", () -> clickUser(main.findViewById(R.id.content_container), name));
        waitFor(name + "'s profile", () -> main.getCurrentContentFragment() instanceof BaseUserProfileFragment);
    }

    /**
     * A depth-first search over shown AdapterViews. It checks each adapter item, not only the
     * laid-out rows, and clicks the first User whose screen name matches.
     */
    private static boolean clickUser(View root, String name) {
        if (root instanceof AdapterView && root.isShown()) {
            AdapterView<?> list = (AdapterView<?>) root;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof User && ((User) item).getVCard() != null
                        && name.equals(((User) item).getVCard().getScreenName())) {
                    // Passes a fresh row view from the adapter, so rows that are off screen can be
                    // clicked too. The result is false when no click listener is set, and the
                    // search then goes on.
                    return list.performItemClick(adapter.getView(i, null, list), i, i);
                }
            }
        }
        // Looks in the children only when this view had no match; the first match in tree order
        // wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (clickUser(((ViewGroup) root).getChildAt(i), name)) {
                return true;
            }
        }
        return false;
    }

    private View shown(final int id) throws Exception {
        // The timeout message names the view by its resource entry name.
        waitFor("view " + main.getResources().getResourceEntryName(id), () -> {
            View view = main.findViewById(id);
            return view != null && view.isShown();
        });
        // Looked up again after the wait, because the lambda cannot hand back the view.
        return main.findViewById(id);
    }

    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        AppTestSupport.idleUntil(what, condition);
    }

    /** Runs the activity check that the app schedules with the alarm manager. */
    private void runActivityService() {
        // The app must already have scheduled an alarm; otherwise there is no next alarm and this
        // throws a NullPointerException.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent intent = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        // Builds the service from the alarm's saved intent and runs one start command, with flags
        // 0 and start id 1.
        Robolectric.buildService(ActivityService.class, intent).create().startCommand(0, 1);
    }
}
