/*
 * Reads the registration and login reminder periods from the application's NotificationManager six
 * times, advancing each interval after every read, and compares the stored values in milliseconds.
 */
package com.galbeto.sdk.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galbeto.sdk.DatingApplication;

/** The register and log-in reminders back off 1, 2, 4, 8 periods, then stay at 8. */
@RunWith(RobolectricTestRunner.class)
public class ReminderScheduleTest {

    /**
     * One day in milliseconds; every expected period is a multiple of it.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        notifications = ((DatingApplication) RuntimeEnvironment.getApplication()).getNotificationManager();
    }

    @Test
    public void reminderPeriodsDoubleUpToEightTimes() {
        long[] registration = new long[6];
        long[] login = new long[6];
        // Each pass records the period before advancing it. Index 0 therefore holds the starting
        // period and index 5 the period after five updates, for example 2, 4, 8, 16, 16, 16 days
        // for the login series if it starts at 2.
        for (int i = 0; i < 6; i++) {
            registration[i] = notifications.getRegistrationReminderPeriod();
            login[i] = notifications.getLoginReminderPeriod();
            notifications.updateRegistrationReminderInterval();
            notifications.updateLoginReminderInterval();
        }
        assertEquals(DAY, registration[0]);
        assertEquals(2 * DAY, registration[1]);
        assertEquals(4 * DAY, registration[2]);
        assertEquals(8 * DAY, registration[3]);
        assertEquals(8 * DAY, registration[5]);
        assertEquals(2 * DAY, login[0]);
        assertEquals(16 * DAY, login[5]);
    }
}
