/*
 * Logs a member in against the local test server, paid or unpaid, and waits until the login and
 * the payment zones are in. It then puts the current user's VCard into the sexy-banner split
 * before asking PaymentManager.viewPhotoIsForbidden about photos built from JSON with a given
 * level attribute. For the unpaid member, index 0 and a level 0 photo are allowed while later
 * photos at levels 1 and 2 are refused. For the paid member, a level 2 photo at index 1 is
 * allowed.
 */
package com.galbeto.sdk.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galbeto.sdk.DatingApplication;
import com.valdatec.AppTestSupport;

import standin.server.StandInServer;
import tn.phoenix.api.GsonConfig;
import tn.phoenix.api.data.Gender;
import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.SplitType;

/**
 * PaymentManager.viewPhotoIsForbidden: a member in the sexy-photo split who has not paid sees the
 * first photo of a profile, and normal photos, but no further sexy or hard photo.
 */
@RunWith(RobolectricTestRunner.class)
public class SexyPhotoGateTest {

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
    public void unpaidMemberInTheSplitSeesOnlyTheFirstAndNormalPhotos() throws Exception {
        logIn(false);
        assertFalse(app.getPaymentManager().viewPhotoIsForbidden(0, photo("1")));
        assertTrue(app.getPaymentManager().viewPhotoIsForbidden(1, photo("1")));
        assertTrue(app.getPaymentManager().viewPhotoIsForbidden(2, photo("2")));
        assertFalse(app.getPaymentManager().viewPhotoIsForbidden(1, photo("0")));
    }

    @Test
    public void paidMemberSeesEveryPhoto() throws Exception {
        logIn(true);
        assertFalse(app.getPaymentManager().viewPhotoIsForbidden(1, photo("2")));
    }

    private void logIn(boolean paid) throws Exception {
        AppTestSupport.signedUpHere("Mike", Gender.MALE);
        server.setPaid(server.findUserId("mike@example.com"), paid);
        app.getNetworkManager().requestLogin(new com.galbeto.sdk.model.LoginData("mike@example.com", "mike@example.com", "secret123"));
        // The second condition waits for the payment zones. An unpaid member ends up with a
        // SHOW_SEXY_PHOTOS payment URL and a paid one without it, so the comparison with paid is
        // true only once the matching state has arrived.
        AppTestSupport.idleUntil("payment zones", () -> app.getNetworkManager().isLoggedIn()
                && app.getPaymentManager().isPaymentUrlExist(PaymentManager.PaidFeature.SHOW_SEXY_PHOTOS) != paid);
        // Puts the current user into split SPLIT_SEXY_BANNER_ND_CNF_WM with value 1. This runs
        // after the wait, so the VCard changed is the logged-in user's.
        app.getUserManager().getCurrentUser().getVCard()
                .setSplits(Collections.singletonMap(SplitType.SPLIT_SEXY_BANNER_ND_CNF_WM, 1));
    }

    private static Photo photo(String level) {
        // Builds a Photo through the API's default Gson with only an id and a level attribute; the
        // level string is the only input that varies between calls.
        return GsonConfig.getDefault().fromJson("{\"id\":\"p\",\"attributes\":{\"level\":\"" + level + "\"}}", Photo.class);
    }
}
