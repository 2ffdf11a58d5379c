package com.valdatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventPaymentSuccess;
import com.galbeto.sdk.manager.PaymentManager.PaidFeature;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.fragment.PaymentFragmentWeb;
import com.galbeto.sdk.ui.fragment.SettingsFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CSCancelRepeatBillingFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CSChooseOptionFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CSCompleteHideProfileFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CSEmailCancelCodeSentFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CSEmailCancelCompleteFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CSEmailSecurityCheckFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CSEnterCancelCodeFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CSEnterPasswordFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CSHideProfileFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CancelSubscriptionFragment;
import com.galbeto.sdk.ui.fragment.child.BillingHistoryFragment;
import com.galbeto.sdk.ui.fragment.child.SettingsListFragment;
import com.galbeto.sdk.ui.widget.banner.SearchPaymentBanner;
import com.galbeto.sdk.ui.widget.banner.SideBannerCyclic;
import com.galbeto.sdk.ui.widget.banner.WhoLikedMeBanner;
import com.valdatec.AppTestSupport;

import standin.server.StandInServer;
import tn.phoenix.api.data.Gender;

/** Upgrade prompts, the payment page, billing history, cancel subscription. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PaymentJobsTest {

    private StandInServer server;
    private DatingApplication app;
    /**
     * Set by signedIn and null before it, so every helper that reads main needs signedIn to have
     * run.
     */
    private MainActivity main;
    /**
     * The server's id for the signed-in member; the tests use it to set the paid flag and to read
     * the cancel code.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = (DatingApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** The member logs in through the launcher; MainActivity gets the payment zones (unpaid on the server). */
    private void signedIn(String name, Gender gender) throws Exception {
        main = AppTestSupport.mainActivitySignedIn(name, gender);
        userId = server.findUserId(name.toLowerCase() + "@example.com");
        // The prompts only open a page once the payment zones are known, so the wait on the
        // side-menu URL keeps the tests from tapping a prompt too early.
        AppTestSupport.idleUntil("payment zones", () -> app.getPaymentManager().isPaymentUrlExist(PaidFeature.SIDE_MENU));
    }

    /** The resumed fragment of this type anywhere in the activity, or null. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // The support FragmentManager can return null here, and an empty list stands in for it so
        // the loop simply ends.
        for (Fragment f : manager.getFragments() == null ? new ArrayList<Fragment>() : manager.getFragments()) {
            // Depth first: null or detached fragments are skipped, and a fragment that matches the
            // type but is not resumed is searched through its children. So a paused instance
            // counts as absent, and waitUntilClosed also passes while one is only paused.
            T found = f == null || !f.isAdded() ? null
                    : type.isInstance(f) && f.isResumed() ? (T) f : find(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private <T extends Fragment> T waitFor(Class<T> type) throws Exception {
        AppTestSupport.idleUntil(type.getSimpleName(), () -> find(main.getSupportFragmentManager(), type) != null);
        // The lambda's result is not kept, so the fragment is looked up once more after the wait
        // succeeds.
        return find(main.getSupportFragmentManager(), type);
    }

    private void waitUntilClosed(Class<? extends Fragment> type) throws Exception {
        AppTestSupport.idleUntil(type.getSimpleName() + " closed", () -> find(main.getSupportFragmentManager(), type) == null);
    }

    private <T extends View> T view(Class<T> type) {
        // Searches from the decor view, so views anywhere in the window count, including the
        // drawer and the action bar.
        return AppTestSupport.findView(main.getWindow().getDecorView(), type);
    }

    /** Taps the prompt's button and waits for the payment page to load the URL of its zone. */
    private WebView paymentPageOf(View button, String zone) throws Exception {
        button.performClick();
        waitFor(PaymentFragmentWeb.class);
        WebView web = (WebView) main.findViewById(R.id.payment_web_view);
        // String.valueOf turns a null last URL into "null", so the wait keeps idling instead of
        // throwing; for zone "search" the URL must contain "zone=search".
        AppTestSupport.idleUntil("payment page of " + zone, () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("zone=" + zone));
        return web;
    }

    // An unpaid member's search banner, side-menu banner and who-liked-me lock open the payment page of their
    // zone (a page off its list closes it)
    @Test
    public void upgradePromptsOfAnUnpaidMemberOpenThePaymentPageOfTheirZone() throws Exception {
        AppTestSupport.otherMember("Fiona", Gender.FEMALE);
        signedIn("Paul", Gender.MALE);
        // The banner must exist, be on screen and have its footer showing before its button is
        // tapped.
        AppTestSupport.idleUntil("search payment banner", () -> view(SearchPaymentBanner.class) != null
                && view(SearchPaymentBanner.class).isShown() && view(SearchPaymentBanner.class).isFooterBannerVisible());
        paymentPageOf(view(SearchPaymentBanner.class).findViewById(R.id.payment_banner_button), "search");
        // Back closes the payment page, so the next prompt starts from the screen without it.
        main.onBackPressed();
        waitUntilClosed(PaymentFragmentWeb.class);

        SideBannerCyclic side = view(SideBannerCyclic.class);
        assertEquals(View.VISIBLE, side.findViewById(R.id.banner_container_layout).getVisibility());
        assertFalse(((TextView) side.findViewById(R.id.banner_text)).getText().toString().isEmpty());
        WebView web = paymentPageOf(side, "sidebar_communbanner");
        // A page start outside the page's allowed list is expected to close the payment fragment.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://example.org/elsewhere", null);
        waitUntilClosed(PaymentFragmentWeb.class);

        // Matches is the screen that holds the who-liked-me lock.
        app.getFragmentMediator().showMatches();
        AppTestSupport.idleUntil("who liked me lock", () -> view(WhoLikedMeBanner.class) != null && view(WhoLikedMeBanner.class).isShown());
        paymentPageOf(view(WhoLikedMeBanner.class).findViewById(R.id.upgrade_button), "who_liked_me");
    }

    // The page loads over https with the session headers and stays on an allowed page; paid on the server,
    // its "#done" closes it, the zones come again and the member is paid: payment success, no search paywall
    @Test
    public void closingThePaymentPageAfterPayingMakesTheMemberPaid() throws Exception {
        signedIn("Petra", Gender.FEMALE);
        // Waiting until the search paywall is set here makes the null check at the end show that
        // payment cleared it.
        AppTestSupport.idleUntil("search behind payment", () -> app.getSearchManager().getSearchPaymentAction() != null);
        List<BusEventPaymentSuccess> paid = new ArrayList<BusEventPaymentSuccess>();
        // The bus delivers BusEventPaymentSuccess to this onEvent; it is unregistered once the
        // page has closed.
        Object listener = new Object() {
            @SuppressWarnings("unused")
            public void onEvent(BusEventPaymentSuccess event) {
                paid.add(event);
            }
        };
        app.getEventBus().register(listener, BusEventPaymentSuccess.class);
        WebView web = paymentPageOf(view(SideBannerCyclic.class), "sidebar_communbanner");
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is the failure message, so a wrong scheme or path shows in the report.
        assertTrue(url, url.startsWith("https://") && url.contains("/pay/membership"));
        assertEquals("Bearer " + app.getNetworkManager().getPhoenixSession().getAccessToken(),
                shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        // Starting the page's own URL again must leave the fragment open and the member still
        // unpaid.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find(main.getSupportFragmentManager(), PaymentFragmentWeb.class) != null);
        assertFalse(app.getUserManager().getCurrentUser().getVCard().isPaid());

        // Marked paid on the server before "#done", so the refreshed profile and zones that follow
        // already read paid.
        server.setPaid(userId, true);
        // A true result means the WebView does not load "#done" itself; the page handles it
        // instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "#done"));
        AppTestSupport.idleUntil("payment success", () -> !paid.isEmpty());
        waitUntilClosed(PaymentFragmentWeb.class);
        app.getEventBus().unregister(listener);
        assertTrue(app.getUserManager().getCurrentUser().getVCard().isPaid());
        // Once paid, the side-menu zone has no payment URL any more.
        assertFalse(app.getPaymentManager().isPaymentUrlExist(PaidFeature.SIDE_MENU));
        assertEquals(null, app.getSearchManager().getSearchPaymentAction());
    }

    /** Settings -> Billing history, once its subscriptions are shown. */
    private View billingHistory() throws Exception {
        app.getFragmentMediator().showSettings();
        SettingsListFragment list = waitFor(SettingsListFragment.class);
        // The row's position in the settings actions, plus the header rows that ListView counts in
        // its positions; with one header, action index 2 is row 3, while the id argument keeps the
        // raw index.
        int position = list.getSettingsActions().indexOf(SettingsFragment.SettingsAction.BILLING_HISTORY);
        ListView rows = AppTestSupport.findView(list.getView(), ListView.class);
        rows.performItemClick(null, position + rows.getHeaderViewsCount(), position);
        View history = waitFor(BillingHistoryFragment.class).getView();
        // Subscriptions come from the server, so the history is returned only after they have been
        // added to subscriptions_root.
        AppTestSupport.idleUntil("subscriptions", () -> ((ViewGroup) history.findViewById(R.id.subscriptions_root)).getChildCount() > 0);
        return history;
    }

    // Settings -> Billing history shows the payment, the membership and the Cancel button
    @Test
    public void billingHistoryShowsPaymentsAndTheCancelButton() throws Exception {
        signedIn("Bill", Gender.MALE);
        // Paid before opening billing history, so the server reports the membership and one
        // payment.
        server.setPaid(userId, true);
        View history = billingHistory();
        assertEquals(main.getString(R.string.payment_history_status_paid),
                ((TextView) history.findViewById(R.id.membership_status)).getText().toString());
        assertEquals("Full Membership", ((TextView) history.findViewById(R.id.membership_details)).getText().toString());
        assertEquals(1, ((ViewGroup) history.findViewById(R.id.history_list)).getChildCount());
        assertTrue(history.findViewById(R.id.button_cancel_subscription).isShown());
        // the cancel flow hides the history that it lies over
        history.findViewById(R.id.button_cancel_subscription).performClick();
        Drawable cover = waitFor(CancelSubscriptionFragment.class).getView().getBackground();
        // An opaque background means the history underneath does not show through the cancel flow.
        assertTrue(cover != null && cover.getOpacity() == PixelFormat.OPAQUE);
    }

    /** Waits for the step, checks its radio buttons, types into its field and taps Continue. */
    private <T extends Fragment> T step(Class<T> type, int field, String text, int... radios) throws Exception {
        T step = waitFor(type);
        // Radios are checked in the order given before any text is typed; Continue is tapped last,
        // once all input is set.
        for (int radio : radios) {
            ((RadioButton) step.getView().findViewById(radio)).setChecked(true);
        }
        // A field id of 0 means the step has nothing to type, and text is then ignored.
        if (field != 0) {
            ((EditText) step.getView().findViewById(field)).setText(text);
        }
        step.getView().findViewById(R.id.button_continue).performClick();
        return step;
    }

    /** Billing history -> Cancel -> the password step. */
    private void cancelFlowPastPassword() throws Exception {
        billingHistory().findViewById(R.id.button_cancel_subscription).performClick();
        // The password step is passed by typing "secret123"; each cancel visit starts here.
        step(CSEnterPasswordFragment.class, R.id.change_password_new_password, "secret123");
    }

    // Each step's result is stored on the server: the hidden profile is offered to be shown on the next
    // visit; the e-mailed code is asked for on the next, a wrong one refused, the right one cancels repeat billing
    @Test
    public void hideProfileThenCancelRepeatBillingWithTheEmailedCode() throws Exception {
        signedIn("Cora", Gender.FEMALE);
        server.setPaid(userId, true);
        cancelFlowPastPassword();
        // First visit: the hide-profile path, with two reasons ticked, ends the flow.
        step(CSChooseOptionFragment.class, 0, null, R.id.hide_show_profile);
        step(CSHideProfileFragment.class, 0, null, R.id.found_someone, R.id.elsewhere);
        step(CSCompleteHideProfileFragment.class, 0, null);
        waitUntilClosed(CancelSubscriptionFragment.class);

        cancelFlowPastPassword();
        CSChooseOptionFragment options = step(CSChooseOptionFragment.class, 0, null, R.id.cancel_billing);
        // On the next visit the same radio now offers to show the profile again, since the server
        // kept it hidden.
        assertEquals(main.getString(R.string.cs_enter_choose_option_show_my_profile),
                ((RadioButton) options.getView().findViewById(R.id.hide_show_profile)).getText().toString());
        step(CSCancelRepeatBillingFragment.class, 0, null, R.id.too_expensive);
        step(CSEmailSecurityCheckFragment.class, R.id.input_email, "cora@example.com");
        step(CSEmailCancelCodeSentFragment.class, 0, null);
        waitUntilClosed(CancelSubscriptionFragment.class);
        // The code the server generated and would have e-mailed; it is read only after the flow
        // has closed.
        String code = server.getCancelCode(userId);

        cancelFlowPastPassword();
        // Always a wrong code: if the real code is "100000" it types "100001", otherwise "100000".
        CSEnterCancelCodeFragment enter = step(CSEnterCancelCodeFragment.class, R.id.cancel_code, code.equals("100000") ? "100001" : "100000");
        // The refusal appears as a dialog whose window shows the wrong-code text.
        AppTestSupport.idleUntil("wrong code refused", () -> ShadowDialog.getLatestDialog() != null && ChatJobsTest.showsText(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.cs_wrong_cancel_code)));
        // Dismissed so the same step can be retried with the right code.
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) enter.getView().findViewById(R.id.cancel_code)).setText(code);
        enter.getView().findViewById(R.id.button_continue).performClick();
        waitFor(CSEmailCancelCompleteFragment.class);
        // With repeat billing cancelled, billing history no longer shows the Cancel button.
        assertFalse(billingHistory().findViewById(R.id.button_cancel_subscription).isShown());
    }
}
