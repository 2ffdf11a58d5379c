/*
 * Runs under Robolectric, changes the application's UI flag, posts a login event on its event bus,
 * and after each step reads the alarms recorded by the shadow AlarmManager. After each UI flag
 * change there must be exactly one alarm aimed at ActivityService, with an interval that matches
 * the flag. After the login event, none may remain.
 */
package com.galbeto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.service.ActivityService;

/** ActivityService polls every minute while a screen shows, every four hours otherwise, and not after login. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPollingScheduleTest {

    private DatingApplication app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = (DatingApplication) RuntimeEnvironment.getApplication();
        // The shadow records every alarm set through the real AlarmManager; this recorded list is
        // what the assertions read.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void pollingFollowsTheUiAndStopsOnLogin() {
        app.setHaveUI(true);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = polling();
        // Exactly one alarm: switching the flag must replace the ActivityService alarm, not add a
        // second one.
        assertEquals(1, scheduled.size());
        assertEquals(60 * 1000L, scheduled.get(0).interval);

        app.setHaveUI(false);
        scheduled = polling();
        assertEquals(1, scheduled.size());
        // INTERVAL_HOUR is 3,600,000 ms, so four hours is 14,400,000 ms, compared with 60,000 ms
        // while a screen shows.
        assertEquals(4 * AlarmManager.INTERVAL_HOUR, scheduled.get(0).interval);

        // Login arrives as a bus event, not a direct call, so the check also covers the subscriber
        // wiring.
        app.getEventBus().post(new BusEventLogin());
        assertTrue(polling().isEmpty());
    }

    /** The alarms that start ActivityService (the tracking SDK schedules its upload beside them). */
    private List<ShadowAlarmManager.ScheduledAlarm> polling() {
        List<ShadowAlarmManager.ScheduledAlarm> polling = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Compares the component of each PendingIntent's saved intent; alarms aimed at any
            // other component are skipped.
            if (new ComponentName(app, ActivityService.class).equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent())) {
                polling.add(alarm);
            }
        }
        return polling;
    }
}
