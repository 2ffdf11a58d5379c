/*
 * Drives RateTheAppPopupManager through the two PreferenceManager counters it reads: the login
 * index and the count of messages sent to members who are not hot. The manager is built after a
 * current user id is set. Each check is tested on both sides of its threshold, and then posting
 * BusEventRateAppAccepted on the application's event bus turns both checks off.
 */
package com.galbeto.sdk.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventRateAppAccepted;

/** Rate the app: every 4th login and every 10th message to a member who is not hot, until accepted. */
@RunWith(RobolectricTestRunner.class)
public class RateTheAppPopupManagerTest {

    private DatingApplication app;
    private PreferenceManager preferences;
    private RateTheAppPopupManager rateTheApp;

    @Before
    public void setUp() throws Exception {
        app = (DatingApplication) RuntimeEnvironment.getApplication();
        preferences = app.getPreferenceManager();
        preferences.setCurrentUserId("7");
        rateTheApp = new RateTheAppPopupManager(app);
    }

    @Test
    public void everyFourthLoginAndEveryTenthMessageUntilAccepted() {
        // Index 3 falls just short and index 4 reaches the threshold, so this pair pins the
        // boundary.
        preferences.setLoginIndex(3);
        assertFalse(rateTheApp.needToShowAfterLogin());
        preferences.setLoginIndex(4);
        assertTrue(rateTheApp.needToShowAfterLogin());

        // Nine increments leave the count one short; the tenth, two lines below, switches
        // needToShowAfterSendMessage to true.
        for (int i = 0; i < 9; i++) {
            preferences.incSentToNotHotMessageCount();
        }
        assertFalse(rateTheApp.needToShowAfterSendMessage());
        preferences.incSentToNotHotMessageCount();
        assertTrue(rateTheApp.needToShowAfterSendMessage());

        app.getEventBus().post(new BusEventRateAppAccepted());
        assertFalse(rateTheApp.needToShowAfterLogin());
        assertFalse(rateTheApp.needToShowAfterSendMessage());
    }
}
