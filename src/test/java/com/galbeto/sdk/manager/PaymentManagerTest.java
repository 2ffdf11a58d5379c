/*
 * Tests how PaymentManager reads payment zone answers. The helper respond parses a JSON answer,
 * holding the given behaviour_banner zones, with the API's default Gson settings and hands it to
 * the manager. The manager sets the current user's paid flag and the payment URLs for each
 * feature. The test registers itself on the event bus to count BusEventPaymentSuccess posts. The
 * tests cover membership and features zones, a failed answer, and how payment URLs are built.
 */
package com.galbeto.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.galbeto.sdk.events.BusEventPaymentSuccess;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.google.gson.reflect.TypeToken;

import tn.phoenix.api.GsonConfig;
import tn.phoenix.api.actions.PaymentZoneAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.payment.PaymentZoneData;

/** PaymentManager's rules: which zones are behind payment, and when the member counts as paid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {

    private DatingApplication app;
    private PaymentManager payments;
    /**
     * Filled by onEvent, one entry for each payment success posted during a test.
     */
    private final List<BusEventPaymentSuccess> successes = new ArrayList<BusEventPaymentSuccess>();

    @Before
    public void setUp() throws Exception {
        app = (DatingApplication) RuntimeEnvironment.getApplication();
        User me = new User("me");
        me.setVCard(new VCard());
        app.getUserManager().setCurrentUser(me);
        // Each test gets a new PaymentManager; tearDown unregisters it from the bus together with
        // the test.
        payments = new PaymentManager(app);
        app.getEventBus().register(this, BusEventPaymentSuccess.class);
    }

    @After
    public void tearDown() {
        app.getEventBus().unregister(this);
        app.getEventBus().unregister(payments);
    }

    /**
     * Called for each BusEventPaymentSuccess posted while the test is registered.
     */
    public void onEvent(BusEventPaymentSuccess event) {
        successes.add(event);
    }

    /**
     * For example, zone("who_liked_me", "/pay/membership?zone=wlm") gives
     * "who_liked_me":{"html":"Upgrade","action":"/pay/membership?zone=wlm"}.
     */
    private static String zone(String name, String action) {
        return "\"" + name + "\":{\"html\":\"Upgrade\",\"action\":\"" + action + "\"}";
    }

    /**
     * With banners empty, behaviour_banner is {}, an answer that holds no zones at all.
     */
    private void respond(String banners) {
        PaymentZoneAction action = new PaymentZoneAction();
        action.setResponse(GsonConfig.getDefault().<ServerResponse<PaymentZoneData>>fromJson(
                "{\"status\":\"success\",\"data\":{\"behaviour_banner\":{" + banners + "}}}",
                new TypeToken<ServerResponse<PaymentZoneData>>() { }.getType()));
        payments.onServerAction(action);
    }

    private boolean paid() {
        return app.getUserManager().getCurrentUser().getVCard().isPaid();
    }

    @Test
    public void membershipZonesMakeTheMemberUnpaidAndTheirRemovalPostsOnePaymentSuccess() {
        // Three membership zones: the member is unpaid, the side menu and like-or-not zones get
        // URLs, who-liked-me is unavailable, and search, with no zone, has no URL.
        respond(zone("sidebar_communbanner", "/pay/membership?zone=side") + ","
                + zone("who_liked_me", "/pay/membership?zone=wlm") + ","
                + zone("like_or_not", "/pay/membership?zone=lon"));
        assertFalse(paid());
        assertTrue(payments.isPaymentUrlExist(PaymentManager.PaidFeature.SIDE_MENU));
        assertTrue(payments.isPaymentUrlExist(PaymentManager.PaidFeature.LIKE_OR_NOT));
        assertFalse(payments.isWhoLikedMeAvailable());
        assertFalse(payments.isPaymentUrlExist(PaymentManager.PaidFeature.SEARCH));

        // An empty answer removes every zone, makes the member paid and posts exactly one payment
        // success.
        respond("");
        assertTrue(paid());
        assertFalse(payments.isPaymentUrlExist(PaymentManager.PaidFeature.SIDE_MENU));
        assertFalse(payments.isPaymentUrlExist(PaymentManager.PaidFeature.LIKE_OR_NOT));
        assertTrue(payments.isWhoLikedMeAvailable());
        assertEquals(1, successes.size());

        // A second empty answer, with the member already paid, posts no further success, so the
        // count stays 1.
        respond("");
        assertEquals(1, successes.size());
    }

    @Test
    public void aSettingsZoneOfMembershipAloneMakesTheMemberUnpaid() {
        // A single membership zone for the settings screen is enough to make the member unpaid.
        respond(zone("mysettings_upstatus", "/pay/membership?zone=settings"));
        assertFalse(paid());
        assertTrue(payments.isPaymentUrlExist(PaymentManager.PaidFeature.MY_SETTINGS));
    }

    @Test
    public void aFeaturesZoneLeavesTheMemberPaid() {
        // A zone whose action is under /pay/features keeps its URL but leaves the member paid, and
        // one payment success is posted.
        respond(zone("sidebar_communbanner", "/pay/features?zone=side"));
        assertTrue(paid());
        assertTrue(payments.isPaymentUrlExist(PaymentManager.PaidFeature.SIDE_MENU));
        assertEquals(1, successes.size());
    }

    @Test
    public void aFailedResponseKeepsTheZonesAndThePaidState() {
        respond(zone("sidebar_communbanner", "/pay/membership?zone=side"));
        PaymentZoneAction failed = new PaymentZoneAction();
        // An action carrying only an exception leaves the earlier zones and the unpaid state as
        // they were.
        failed.setException(new java.io.IOException("offline"));
        payments.onServerAction(failed);
        assertFalse(paid());
        assertTrue(payments.isPaymentUrlExist(PaymentManager.PaidFeature.SIDE_MENU));
    }

    @Test
    public void thePaymentUrlGoesToTheMobileSiteOfTheServer() {
        // An absolute address on the www host moves to the m host with the same path, while a
        // relative path is appended to the NetworkManager's phoenix domain.
        assertEquals("https://m.example.com/pay/membership",
                payments.createPaymentUrl("https://www.example.com/pay/membership"));
        assertEquals(app.getNetworkManager().getPhoenixDomain() + "/pay/membership?zone=search",
                payments.createPaymentUrl("/pay/membership?zone=search"));
    }
}
