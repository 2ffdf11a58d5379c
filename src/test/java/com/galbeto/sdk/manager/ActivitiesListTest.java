/*
 * Tests NotificationManager's activities list, which it builds from the items of WinkManager and
 * VisitorsManager. setUp makes a new user "me" current, and the wink and visit helpers build timed
 * items involving that user. The tests show three things: unread state follows the source
 * managers' items, deleting an activity by index removes the underlying item from its manager, and
 * two visits from one sender fold into a single activity.
 */
package com.galbeto.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.Visitor;
import com.galbeto.sdk.model.Wink;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The activities inbox as NotificationManager builds it from the wink and visitor managers: one
 * entry per type and sender, the unread count, and deletion by the list's index.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesListTest {

    private DatingApplication application;
    private User me;

    /**
     * Runs before each test, so every test starts with its own current user, and the helpers link
     * items to that user.
     */
    @Before
    public void setUp() throws Exception {
        application = (DatingApplication) RuntimeEnvironment.getApplication();
        me = new User("me");
        application.getUserManager().setCurrentUser(me);
    }

    @Test
    public void activitiesCountUnreadAndLoseTheDeletedIndex() {
        // The two entries have different times, but the test does not assume their order in the
        // list.
        application.getWinkManager().addItem(wink("bruno", 3000L));
        application.getVisitorsManager().addItem(visit("carl", 2000L));
        NotificationManager notifications = application.getNotificationManager();

        List<NotificationData> activities = notifications.getActivities();
        assertEquals(2, activities.size());
        assertEquals(2, notifications.getUnreadActivities().size());

        // Seen: the equal wink held by the manager is the one marked read.
        application.getWinkManager().setItemRead(wink("bruno", 0L));
        // Marking the wink read leaves only the visit unread, as the next line checks.
        assertEquals(1, notifications.getUnreadActivities().size());
        assertEquals(NotificationData.NotificationType.VISITOR, notifications.getUnreadActivities().get(0).getType());

        // The visit's position is worked out from the entry types, so deleteNotifications gets
        // whichever index holds it in either order.
        int visitIndex = activities.get(0).getType() == NotificationData.NotificationType.VISITOR ? 0 : 1;
        notifications.deleteNotifications(Collections.singletonList(visitIndex));
        // Deleting the activity removes the visitor from VisitorsManager itself, not just from the
        // list.
        assertTrue(application.getVisitorsManager().getItems().isEmpty());
        // getActivities is called again here, so the count reflects a rebuilt list rather than the
        // list read before the deletion.
        assertEquals(1, notifications.getActivities().size());
        assertEquals(NotificationData.NotificationType.WINK, notifications.getActivities().get(0).getType());
    }

    @Test
    public void aSecondVisitFromTheSameMemberIsOneActivity() {
        Visitor first = visit("bruno", 1000L);
        Visitor other = visit("bruno", 5000L);
        // Giving the later visit a different recipient shows that the list still keeps one entry
        // for sender "bruno": the manager holds two visits, but only one activity appears.
        other.setRecipient(new User("me-on-another-device"));
        application.getVisitorsManager().addItem(first);
        application.getVisitorsManager().addItem(other);

        assertEquals(2, application.getVisitorsManager().getItems().size());
        assertEquals(1, application.getNotificationManager().getActivities().size());
    }

    /**
     * Builds a wink between the current user and a new user named from, stamped with the given
     * time.
     */
    private Wink wink(String from, long time) {
        Wink wink = new Wink(me, new User(from));
        wink.setTime(time);
        return wink;
    }

    /**
     * Builds a visit from a new user named from to the current user, stamped with the given time.
     */
    private Visitor visit(String from, long time) {
        Visitor visitor = new Visitor();
        visitor.setSender(new User(from));
        visitor.setRecipient(me);
        visitor.setTime(time);
        return visitor;
    }
}
