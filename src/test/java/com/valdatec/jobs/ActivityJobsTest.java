package com.valdatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.fragment.BaseUserProfileFragment;
import com.galbeto.sdk.ui.fragment.PaymentFragmentWeb;
import com.galbeto.sdk.service.ActivityService;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.valdatec.AppTestSupport;

import standin.server.StandInServer;
import tn.phoenix.api.PhoenixAPI;
import tn.phoenix.api.actions.AddUserLikeAction;
import tn.phoenix.api.actions.MatchesAction;
import tn.phoenix.api.actions.TrackProfileViewAction;
import tn.phoenix.api.actions.WinksActivityAction;
import tn.phoenix.api.data.Gender;
import tn.phoenix.api.rpc.SendWinkAction;

/** Jobs 24-28: activities, winks, favourites, matches and who-liked-me, like-or-not. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivityJobsTest {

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

    @Test
    public void winksAndVisitsShowInActivitiesAndOpenTheSendersProfile() throws Exception {
        final MainActivity main = AppTestSupport.mainActivitySignedIn("Anna", Gender.FEMALE);
        String me = server.findUserId("anna@example.com");
        PhoenixAPI bruno = AppTestSupport.otherMember("Bruno", Gender.MALE);
        bruno.executeRPCAction(new SendWinkAction(me));
        AppTestSupport.execute(bruno, new TrackProfileViewAction(me));

        runActivityService();
        app.getFragmentMediator().showActivity();
        final ListView list = (ListView) idleUntilShown(main, android.R.id.list);
        AppTestSupport.idleUntil("two activities", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        for (int i = 0; i < 2; i++) {
            NotificationData item = (NotificationData) list.getAdapter().getItem(i);
            assertTrue(item.isUnread());
            assertEquals("Bruno", item.getSender().getVCard().getScreenName());
        }
        assertEquals(2, app.getNotificationManager().getUnreadActivities().size());

        int wink = ((NotificationData) list.getAdapter().getItem(0)).getType() == NotificationData.NotificationType.WINK ? 0 : 1;
        list.performItemClick(list.getChildAt(wink), wink, wink);
        AppTestSupport.idleUntil("Bruno's profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getCurrentContentFragment() instanceof BaseUserProfileFragment;
            }
        });
        assertEquals(1, app.getNotificationManager().getUnreadActivities().size());
    }

    @Test
    public void aWinkFromAProfileReachesTheOtherMember() throws Exception {
        final MainActivity main = AppTestSupport.mainActivitySignedIn("Anna", Gender.FEMALE);
        PhoenixAPI bruno = AppTestSupport.otherMember("Bruno", Gender.MALE);
        openProfile(main, server.findUserId("bruno@example.com"));

        idleUntilShown(main, R.id.action_button_wink).performClick();

        final PhoenixAPI brunosPhone = bruno;
        AppTestSupport.idleUntil("Anna's wink at Bruno's", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<tn.phoenix.api.data.User> winks = AppTestSupport.execute(brunosPhone, new WinksActivityAction())
                        .getResponse().getData().getUsers();
                return winks.size() == 1 && "Anna".equals(winks.get(0).getLogin());
            }
        });
    }

    @Test
    public void aFavouriteAddedFromAProfileIsListed() throws Exception {
        final MainActivity main = AppTestSupport.mainActivitySignedIn("Anna", Gender.FEMALE);
        AppTestSupport.otherMember("Bruno", Gender.MALE);
        openProfile(main, server.findUserId("bruno@example.com"));

        idleUntilShown(main, R.id.action_button_favorites).performClick();
        app.getFragmentMediator().showFavorites();
        final GridView grid = (GridView) idleUntilShown(main, R.id.favorites_grid);
        AppTestSupport.idleUntil("Bruno in favourites", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
            }
        });
    }

    @Test
    public void whoLikedMeIsLockedForAnUnpaidMemberAndItsBannerOpensPayment() throws Exception {
        final MainActivity main = AppTestSupport.mainActivitySignedIn("Anna", Gender.FEMALE);
        PhoenixAPI bruno = AppTestSupport.otherMember("Bruno", Gender.MALE);
        AppTestSupport.execute(bruno, new AddUserLikeAction(server.findUserId("anna@example.com")));

        app.getFragmentMediator().showMatches();
        final GridView grid = (GridView) idleUntilShown(main, R.id.liked_grid);
        AppTestSupport.idleUntil("Bruno in who liked me", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
            }
        });
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idleUntilShown(main, R.id.upgrade_button).performClick();
        AppTestSupport.idleUntil("payment page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getCurrentContentFragment() instanceof PaymentFragmentWeb;
            }
        });
    }

    @Test
    public void aLikeBackInLikeOrNotIsAMatchForBoth() throws Exception {
        final MainActivity main = AppTestSupport.mainActivitySignedIn("Anna", Gender.FEMALE);
        PhoenixAPI bruno = AppTestSupport.otherMember("Bruno", Gender.MALE);
        String anna = server.findUserId("anna@example.com");
        AppTestSupport.execute(bruno, new AddUserLikeAction(anna));

        app.getFragmentMediator().showLikeOrNot();
        idleUntilShown(main, R.id.like_or_not_button_like).performClick();
        AppTestSupport.idleUntil("the match", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getMatchesManager().getItems().size() == 1;
            }
        });
        MatchesAction matches = AppTestSupport.execute(bruno, new MatchesAction());
        assertEquals(anna, matches.getResponse().getData().getUsers().get(0).getId());
    }

    private void openProfile(MainActivity main, String userId) {
        app.getFragmentMediator().showUserProfile(new User(userId));
    }

    private View idleUntilShown(final MainActivity main, final int id) throws Exception {
        AppTestSupport.idleUntil("view " + main.getResources().getResourceEntryName(id), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = main.findViewById(id);
                return view != null && view.isShown();
            }
        });
        return main.findViewById(id);
    }

    /** Runs the activity check that the app schedules with the alarm manager. */
    private void runActivityService() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent intent = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(ActivityService.class, intent).create().startCommand(0, 1);
    }

}
