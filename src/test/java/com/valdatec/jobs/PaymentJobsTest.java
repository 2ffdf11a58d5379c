package com.valdatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventPaymentSuccess;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.manager.PaymentManager;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.fragment.PaymentFragmentWeb;
import com.galbeto.sdk.ui.fragment.SettingsFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CSChooseOptionFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CSCompleteHideProfileFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CSHideProfileFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CSEmailCancelCodeSentFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CSEmailCancelCompleteFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CSEmailSecurityCheckFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CSEnterCancelCodeFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CSEnterPasswordFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CSCancelRepeatBillingFragment;
import com.galbeto.sdk.ui.fragment.cancelbilling.CancelSubscriptionFragment;
import com.galbeto.sdk.ui.fragment.child.BillingHistoryFragment;
import com.galbeto.sdk.ui.fragment.child.SettingsListFragment;
import com.galbeto.sdk.ui.widget.banner.SearchPaymentBanner;
import com.galbeto.sdk.ui.widget.banner.SideBannerCyclic;
import com.galbeto.sdk.ui.widget.banner.WhoLikedMeBanner;
import com.valdatec.AppTestSupport;

import standin.server.StandInServer;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.SearchAction;
import tn.phoenix.api.data.Gender;

/** Jobs 36-39: upgrade prompts, the payment page, billing history, cancel subscription. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PaymentJobsTest {

    private StandInServer server;
    private MainActivity main;
    private String userId;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
        // PaymentManager is a static singleton built in Application.onCreate: give it this test's app and network
        Field shared = PaymentManager.class.getDeclaredField("paymentManager");
        shared.setAccessible(true);
        shared.set(null, null);
        Field own = com.galbeto.sdk.DatingApplication.class.getDeclaredField("paymentManager");
        own.setAccessible(true);
        own.set(app(), PaymentManager.getInstance(app()));
        // so is SearchManager, registered with the NetworkManager that startServer dropped
        app().getNetworkManager().registerServerAction(app().getSearchManager(), SearchAction.class, ProfileAction.class);
    }

    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    private static DatingApplication app() {
        return (DatingApplication) RuntimeEnvironment.getApplication();
    }

    /** Logs in with e-mail and password as the log-in screen does, then opens MainActivity. */
    private void signedIn(String name, Gender gender) throws Exception {
        AppTestSupport.signedUpHere(name, gender);
        String email = name.toLowerCase() + "@example.com";
        userId = server.findUserId(email);
        final NetworkManager network = app().getNetworkManager();
        network.requestLogin(new LoginData(email, email, "secret123"));
        idle("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return network.isLoggedIn();
            }
        });
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle("payment zones", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app().getPaymentManager().isPaymentUrlExist(PaymentManager.PaidFeature.SIDE_MENU);
            }
        });
    }

    private static void idle(String what, Callable<Boolean> condition) throws Exception {
        AppTestSupport.idleUntil(what, condition);
    }

    /** The shown fragment of this type anywhere in the activity, or null. */
    private <T extends Fragment> T find(Class<T> type) {
        return find(main.getSupportFragmentManager(), type);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        if (manager.getFragments() == null) {
            return null;
        }
        for (Fragment f : manager.getFragments()) {
            if (f == null || !f.isAdded()) {
                continue;
            }
            if (type.isInstance(f) && f.isResumed()) {
                return (T) f;
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private <T extends Fragment> T waitFor(final Class<T> type) throws Exception {
        idle(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(type) != null;
            }
        });
        return find(type);
    }

    private static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The payment page that a tap opened: its WebView has loaded the zone's URL. */
    private WebView paymentPageFor(final String zone) throws Exception {
        waitFor(PaymentFragmentWeb.class);
        final WebView web = (WebView) main.findViewById(R.id.payment_web_view);
        idle("payment page of " + zone, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = shadowOf(web).getLastLoadedUrl();
                return url != null && url.contains("zone=" + zone);
            }
        });
        return web;
    }

    private void closePaymentPage() throws Exception {
        main.onBackPressed();
        idle("payment page closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(PaymentFragmentWeb.class) == null;
            }
        });
    }

    // job 36: for an unpaid member the search banner, the side-menu banner and the who-liked-me lock open the payment page of their zone
    @Test
    public void unpaidMemberGetsUpgradePromptsThatOpenThePaymentPage() throws Exception {
        AppTestSupport.otherMember("Fiona", Gender.FEMALE);
        signedIn("Paul", Gender.MALE);
        assertFalse(app().getUserManager().getCurrentUser().getVCard().isPaid());

        idle("search payment banner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                SearchPaymentBanner footer = findView(main.getWindow().getDecorView(), SearchPaymentBanner.class);
                return footer != null && footer.isShown() && footer.isFooterBannerVisible();
            }
        });
        findView(main.getWindow().getDecorView(), SearchPaymentBanner.class).findViewById(R.id.payment_banner_button).performClick();
        paymentPageFor("search");
        closePaymentPage();

        SideBannerCyclic side = findView(main.getWindow().getDecorView(), SideBannerCyclic.class);
        TextView text = (TextView) side.findViewById(R.id.banner_text);
        assertEquals(View.VISIBLE, side.findViewById(R.id.banner_container_layout).getVisibility());
        assertTrue(text.getText().toString().length() > 0);
        side.performClick();
        WebView web = paymentPageFor("sidebar_communbanner");
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://example.org/elsewhere", null);
        idle("payment page left for a page off its list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(PaymentFragmentWeb.class) == null;
            }
        });

        app().getFragmentMediator().showMatches();
        idle("matches", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WhoLikedMeBanner lock = findView(main.getWindow().getDecorView(), WhoLikedMeBanner.class);
                return lock != null && lock.isShown();
            }
        });
        findView(main.getWindow().getDecorView(), WhoLikedMeBanner.class).findViewById(R.id.upgrade_button).performClick();
        paymentPageFor("who_liked_me");
    }

    // job 37: the page loads with the session headers and keeps to its allowed pages; paid on the server,
    // its "#done" closes it, the zones come again and the member is paid: payment success, no search paywall
    @Test
    public void closingThePaymentPageAfterPayingMakesTheMemberPaid() throws Exception {
        signedIn("Petra", Gender.FEMALE);
        idle("search behind payment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app().getSearchManager().getSearchPaymentAction() != null;
            }
        });
        final List<BusEventPaymentSuccess> paid = new ArrayList<BusEventPaymentSuccess>();
        Object listener = new Object() {
            @SuppressWarnings("unused")
            public void onEvent(BusEventPaymentSuccess event) {
                paid.add(event);
            }
        };
        app().getEventBus().register(listener, BusEventPaymentSuccess.class);
        app().getPaymentManager().showPaymentPage(PaymentManager.PaidFeature.SEARCH);
        WebView web = paymentPageFor("search");
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://") && url.contains("/pay/membership"));
        assertEquals("Bearer " + app().getNetworkManager().getPhoenixSession().getAccessToken(),
                shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(main.getMainLooper()).idle();
        assertNotNull(find(PaymentFragmentWeb.class));
        assertFalse(app().getUserManager().getCurrentUser().getVCard().isPaid());

        server.setPaid(userId, true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "#done"));
        idle("payment success", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !paid.isEmpty() && find(PaymentFragmentWeb.class) == null;
            }
        });
        app().getEventBus().unregister(listener);
        assertTrue(app().getUserManager().getCurrentUser().getVCard().isPaid());
        assertFalse(app().getPaymentManager().isPaymentUrlExist(PaymentManager.PaidFeature.SIDE_MENU));
        assertEquals(null, app().getSearchManager().getSearchPaymentAction());
    }

    private BillingHistoryFragment openBillingHistory() throws Exception {
        app().getFragmentMediator().showSettings();
        SettingsListFragment list = waitFor(SettingsListFragment.class);
        int position = list.getSettingsActions().indexOf(SettingsFragment.SettingsAction.BILLING_HISTORY);
        ListView rows = (ListView) findView(list.getView(), ListView.class);
        rows.performItemClick(null, position + rows.getHeaderViewsCount(), position);
        final BillingHistoryFragment history = waitFor(BillingHistoryFragment.class);
        idle("subscriptions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) history.getView().findViewById(R.id.subscriptions_root)).getChildCount() > 0;
            }
        });
        return history;
    }

    // job 38: Settings -> Billing history shows the payment, the membership and the Cancel button
    @Test
    public void billingHistoryShowsPaymentsAndTheCancelButton() throws Exception {
        signedIn("Bill", Gender.MALE);
        server.setPaid(userId, true);
        BillingHistoryFragment history = openBillingHistory();
        View view = history.getView();
        assertEquals(main.getString(R.string.payment_history_status_paid),
                ((TextView) view.findViewById(R.id.membership_status)).getText().toString());
        assertEquals("Full Membership", ((TextView) view.findViewById(R.id.membership_details)).getText().toString());
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.history_list)).getChildCount());
        assertTrue(view.findViewById(R.id.button_cancel_subscription).isShown());
    }

    private void click(Fragment step, int id) {
        step.getView().findViewById(id).performClick();
    }

    private void type(Fragment step, int id, String text) {
        ((EditText) step.getView().findViewById(id)).setText(text);
    }

    private void enterPassword(BillingHistoryFragment history) throws Exception {
        history.getView().findViewById(R.id.button_cancel_subscription).performClick();
        CSEnterPasswordFragment password = waitFor(CSEnterPasswordFragment.class);
        type(password, R.id.change_password_new_password, "secret123");
        click(password, R.id.button_continue);
    }

    private static String dialogTexts() {
        List<String> texts = new ArrayList<String>();
        collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    // job 39: cancel repeat billing by e-mail code: the code is sent, a wrong code is refused, the right one cancels
    @Test
    public void cancelRepeatBillingWithTheEmailedCode() throws Exception {
        signedIn("Cora", Gender.FEMALE);
        server.setPaid(userId, true);
        BillingHistoryFragment history = openBillingHistory();
        enterPassword(history);
        CSChooseOptionFragment options = waitFor(CSChooseOptionFragment.class);
        ((RadioButton) options.getView().findViewById(R.id.cancel_billing)).setChecked(true);
        click(options, R.id.button_continue);
        CSCancelRepeatBillingFragment reason = waitFor(CSCancelRepeatBillingFragment.class);
        ((RadioButton) reason.getView().findViewById(R.id.too_expensive)).setChecked(true);
        click(reason, R.id.button_continue);
        CSEmailSecurityCheckFragment check = waitFor(CSEmailSecurityCheckFragment.class);
        type(check, R.id.input_email, "cora@example.com");
        click(check, R.id.button_continue);
        CSEmailCancelCodeSentFragment sent = waitFor(CSEmailCancelCodeSentFragment.class);
        final String code = server.getCancelCode(userId);
        assertNotNull(code);
        click(sent, R.id.button_continue);
        idle("cancel flow closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(CancelSubscriptionFragment.class) == null;
            }
        });

        history = openBillingHistory();
        enterPassword(history);
        CSEnterCancelCodeFragment enter = waitFor(CSEnterCancelCodeFragment.class);
        type(enter, R.id.cancel_code, code.equals("100000") ? "100001" : "100000");
        click(enter, R.id.button_continue);
        idle("wrong code refused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null
                        && dialogTexts().contains(main.getString(R.string.cs_wrong_cancel_code));
            }
        });
        ShadowDialog.getLatestDialog().dismiss();
        type(enter, R.id.cancel_code, code);
        click(enter, R.id.button_continue);
        waitFor(CSEmailCancelCompleteFragment.class);

        history = openBillingHistory();
        assertFalse(history.getView().findViewById(R.id.button_cancel_subscription).isShown());
    }

    // job 39: the hidden profile is stored on the server, so the next visit offers to show it again
    @Test
    public void hiddenProfileIsStoredAndTheNextVisitOffersToShowIt() throws Exception {
        signedIn("Hana", Gender.FEMALE);
        server.setPaid(userId, true);
        enterPassword(openBillingHistory());
        CSChooseOptionFragment options = waitFor(CSChooseOptionFragment.class);
        ((RadioButton) options.getView().findViewById(R.id.hide_show_profile)).setChecked(true);
        click(options, R.id.button_continue);
        CSHideProfileFragment reason = waitFor(CSHideProfileFragment.class);
        ((RadioButton) reason.getView().findViewById(R.id.found_someone)).setChecked(true);
        ((RadioButton) reason.getView().findViewById(R.id.elsewhere)).setChecked(true);
        click(reason, R.id.button_continue);
        click(waitFor(CSCompleteHideProfileFragment.class), R.id.button_continue);
        idle("cancel flow closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(CancelSubscriptionFragment.class) == null;
            }
        });

        enterPassword(openBillingHistory());
        options = waitFor(CSChooseOptionFragment.class);
        assertEquals(main.getString(R.string.cs_enter_choose_option_show_my_profile),
                ((RadioButton) options.getView().findViewById(R.id.hide_show_profile)).getText().toString());
    }
}
