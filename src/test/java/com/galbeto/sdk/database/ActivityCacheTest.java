/*
 * Each test writes through a manager or a DAO. Because those writes land in the background, the
 * test polls the DAO until they appear before asserting. The tests cover visitors being stored,
 * marked read, soft-deleted and deduplicated; who-liked-me time and user; messenger users
 * surviving a new DatabaseManager; and ask-for rows deleted one at a time.
 */
package com.galbeto.sdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.model.AskForActivity;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.Visitor;
import com.galbeto.sdk.model.WhoLikedMeUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.RuntimeEnvironment;

/**
 * The activity managers keep their items in the database (written in the background), so a new
 * session reads back what the last one held.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityCacheTest {

    private DatingApplication application;
    private User me;

    @Before
    public void setUp() throws Exception {
        application = (DatingApplication) RuntimeEnvironment.getApplication();
        // Every activity built below uses this same User as its recipient, matching the current
        // user set on the user manager.
        me = new User("me");
        application.getUserManager().setCurrentUser(me);
    }

    /**
     * Polls every 20 ms for up to 5 seconds, then throws AssertionError, so a write that never
     * lands fails the test instead of hanging it.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("database write did not arrive");
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void visitorsAreStoredMarkedReadAndSoftDeleted() throws Exception {
        Visitor visitor = new Visitor();
        visitor.setSender(new User("u1"));
        visitor.setRecipient(me);
        // Time 1000 is checked again after the database round trip, to prove the DAO keeps it.
        visitor.setTime(1000L);
        application.getVisitorsManager().addItems(new ArrayList<Visitor>(Arrays.asList(visitor)));
        final VisitorsDAO dao = application.getDatabaseManager().getVisitorsDAO();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dao.readItems().isEmpty();
            }
        });

        Visitor stored = dao.readItems().get(0);
        assertEquals(visitor, stored);
        assertEquals(1000L, stored.getTime());
        assertTrue(stored.isUnread());
        assertFalse(stored.isDeleted());

        // There is no wait after setItemRead or deleteVisitors: the reads that follow expect these
        // updates to be visible at once, unlike addItems.
        application.getVisitorsManager().setItemRead(visitor);
        assertFalse(dao.readItems().get(0).isUnread());

        application.getVisitorsManager().deleteVisitors(Collections.singletonList(visitor));
        assertTrue(dao.readNotdeletedItems().isEmpty());
        // Soft delete: the row is still returned by readItems, only flagged, while
        // readNotdeletedItems leaves it out.
        assertTrue(dao.readItems().get(0).isDeleted());
        // Already stored: a received copy of the same visit is filtered out.
        Visitor again = new Visitor();
        // The copy has the same sender and recipient as the stored visit and no time set; the
        // filter must still drop it.
        again.setSender(new User("u1"));
        again.setRecipient(me);
        assertTrue(application.getVisitorsManager()
                .filterReceivedVisitors(new ArrayList<Visitor>(Arrays.asList(again))).isEmpty());
    }

    @Test
    public void whoLikedMeKeepsItsTimeAndUser() throws Exception {
        WhoLikedMeUser liked = new WhoLikedMeUser();
        liked.setUser(new User("u2"));
        // Date(5000) must come back equal, so the stored time keeps the millisecond value 5000.
        liked.setTime(new Date(5000L));
        application.getWhoLikedMeManager().addItems(new ArrayList<WhoLikedMeUser>(Arrays.asList(liked)));
        final WhoLikedMeDAO dao = application.getDatabaseManager().getWhoLikedMeDAO();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dao.readItems().isEmpty();
            }
        });

        List<WhoLikedMeUser> stored = dao.readItems();
        assertEquals("u2", stored.get(0).getUser().getId());
        assertEquals(new Date(5000L), stored.get(0).getTime());
        // A newly added item starts unread.
        assertTrue(stored.get(0).isUnread());
    }

    @Test
    public void onlyOutgoingConversationsOutliveTheSession() throws Exception {
        // The same DAO holds both outgoing and incoming messenger entries.
        final MessengerListDAO dao = application.getDatabaseManager().getActivityUsersDAO();
        // Written directly on the DAO, with no manager involved; the wait below covers both rows.
        dao.storeOutgoingMessengerItem("u3");
        dao.storeIncomingMessengerItem("u4");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dao.containsUser("u3") && dao.containsUser("u4");
            }
        });

        // A new session opens the database again, which drops the incoming entries.
        List<String> ids = new DatabaseManager(application).getActivityUsersDAO().getUserIdsList();

        // Of the two ids stored, u3 and u4, only the outgoing u3 is left.
        assertEquals(Arrays.asList("u3"), ids);
    }

    @Test
    public void deletingOneAskForLeavesTheOtherFromTheSameSender() throws Exception {
        // Both activities come from sender u5 and differ only by type and time, so deleting one
        // must not match the other through the sender alone.
        AskForActivity asked = askFor("askForPhoto", 1000L);
        AskForActivity uploaded = askFor("askForPhotoUploaded", 2000L);
        final AskForDAO dao = application.getDatabaseManager().getAskForDAO();
        dao.storeItems(Arrays.asList(asked, uploaded));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dao.readNotDeletedItems().size() == 2;
            }
        });

        // Read right after with no wait, so setItemDeleted must take effect at once.
        dao.setItemDeleted(asked);

        List<AskForActivity> left = dao.readNotDeletedItems();
        assertEquals(1, left.size());
        // Time 2000 identifies the askForPhotoUploaded row as the one that remains.
        assertEquals(2000L, left.get(0).getTime());
    }

    /**
     * Builds an activity from u5 to the current user; only the type and time change between calls.
     */
    private AskForActivity askFor(String type, long time) {
        AskForActivity activity = new AskForActivity();
        activity.setActivityType(type);
        activity.setSender(new User("u5"));
        activity.setRecipient(me);
        activity.setTime(time);
        return activity;
    }
}
