/*
 * Tests FlirtCastManager.isFlirtBombAllowed against a test server. A member is signed up, and the
 * search manager is re-registered so that search answers reach it through the current
 * NetworkManager. The test then requests a search and waits until the flirtcast messages appear.
 * After that, the last send time stored in PreferenceManager decides the answer: 71 hours ago
 * refuses, 73 hours ago allows.
 */
package com.galbeto.sdk.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galbeto.sdk.DatingApplication;
import com.valdatec.AppTestSupport;

import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.SearchAction;
import tn.phoenix.api.data.Gender;

/**
 * The flirtbomb timer: allowed once a search answer brought the messages to send, and then only
 * when more than 72 hours have passed since the last flirtbomb.
 */
@RunWith(RobolectricTestRunner.class)
public class FlirtCastManagerTest {

    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Before
    public void setUp() throws Exception {
        // Starting the server before each test and stopping it afterwards gives the test's network
        // calls a server to answer them.
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void flirtbombNeedsSearchMessagesAndSeventyTwoHoursSinceTheLastOne() throws Exception {
        AppTestSupport.signedUpHere("Max", Gender.MALE);
        DatingApplication app = (DatingApplication) RuntimeEnvironment.getApplication();
        final FlirtCastManager flirtCast = new FlirtCastManager(app);
        // made in Application.onCreate, before the test's NetworkManager: joins it as it joined that one
        app.getNetworkManager().unregisterServerActions(app.getSearchManager());
        // Registers the search manager for search and profile answers on the current
        // NetworkManager.
        app.getNetworkManager().registerServerAction(app.getSearchManager(), SearchAction.class, ProfileAction.class);
        // Before any search answer there are no flirtcast messages, so sending is refused.
        assertFalse(flirtCast.isFlirtBombAllowed());

        app.getSearchManager().requestNewSearch(app.getPreferenceManager().getSearchPreferences());
        // Waits until FlirtCastManager holds messages, the sign that the search answer has reached
        // it.
        AppTestSupport.idleUntil("flirtcast messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return flirtCast.getFlirtcastMessages() != null;
            }
        });
        assertTrue(flirtCast.isFlirtBombAllowed());

        PreferenceManager preferences = app.getPreferenceManager();
        // 71 hours is inside the 72-hour window, so sending is refused; 73 hours, set next, is
        // outside it and allowed.
        preferences.setFlirtBombSendTime(System.currentTimeMillis() - 71 * HOUR);
        assertFalse(flirtCast.isFlirtBombAllowed());
        preferences.setFlirtBombSendTime(System.currentTimeMillis() - 73 * HOUR);
        assertTrue(flirtCast.isFlirtBombAllowed());
    }
}
