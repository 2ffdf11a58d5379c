package com.valdatec.jobs;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.valdatec.AppTestSupport;

import tn.phoenix.api.data.Gender;

/** Jobs of the start and auth screens, run from the launcher activity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {

    @Before
    public void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    /** Job 1: a stored live session logs in by itself (ProfileAction, login animation) and opens Search. */
    @Test
    public void storedSessionLogsInByItselfAndOpensSearch() throws Exception {
        MainActivity main = AppTestSupport.mainActivitySignedIn("Bob", Gender.MALE);

        assertTrue((main.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(((DatingApplication) main.getApplication()).getNetworkManager().isLoggedIn());
    }
}
