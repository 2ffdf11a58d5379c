/*
 * Tests that NotificationManager filters incoming activities by the member's notification settings
 * stored on the server. The test reads Cara's settings, switches wink notifications off and saves
 * them. It then feeds the manager a freshly read settings answer and a login event. A wink and a
 * visit from the same sender are added through their managers, and only the visit becomes a
 * notification item.
 */
package com.galbeto.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.model.Visitor;
import com.galbeto.sdk.model.Wink;
import com.valdatec.AppTestSupport;

import tn.phoenix.api.PhoenixAPI;
import tn.phoenix.api.actions.NotificationSubscriptionsAction;
import tn.phoenix.api.actions.UpdateNotificationSubscriptionsAction;
import tn.phoenix.api.data.Gender;
import tn.phoenix.api.data.notification.NotificationSubscriptionsData;

/** The notification settings stored on the server decide which incoming activities become notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsFilterTest {

    @Before
    public void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void winksSwitchedOffGiveNoNotificationWhileVisitsStillDo() throws Exception {
        PhoenixAPI api = AppTestSupport.signedUpHere("Cara", Gender.FEMALE);
        // The object read here is changed and sent back, so only the wink setting differs from the
        // server's own values.
        NotificationSubscriptionsData settings = AppTestSupport.execute(api, new NotificationSubscriptionsAction())
                .getResponse().getData();
        settings.getActivitySettings().getNewWinkSettings().setEnabled(false);
        assertTrue(AppTestSupport.execute(api, new UpdateNotificationSubscriptionsAction(settings)).isSuccess());

        DatingApplication application = (DatingApplication) RuntimeEnvironment.getApplication();
        NotificationManager notifications = application.getNotificationManager();
        // A new read after the update gives the manager the saved settings as the server returns
        // them, not the locally changed object.
        notifications.onServerAction(AppTestSupport.execute(api, new NotificationSubscriptionsAction()));
        // The login event is delivered straight to the manager after the settings answer.
        notifications.onEvent(new BusEventLogin());

        // The sender is given a screen name and registered in UserManager before the activities
        // that name him are added.
        User sender = new User("sender1");
        VCard vCard = new VCard();
        vCard.setScreenName("Dan");
        sender.setVCard(vCard);
        application.getUserManager().addUser(sender);
        // The wink links the current user and the sender.
        application.getWinkManager().addItem(new Wink(application.getUserManager().getCurrentUser(), sender));
        Visitor visit = new Visitor();
        visit.setSender(sender);
        application.getVisitorsManager().addItem(visit);

        List<NotificationData.NotificationType> shown = new ArrayList<NotificationData.NotificationType>();
        for (NotificationData n : notifications.getItems()) {
            shown.add(n.getType());
        }
        // Comparing the list's text checks exact content: a single VISITOR, with no WINK.
        assertEquals("[VISITOR]", shown.toString());
    }
}
