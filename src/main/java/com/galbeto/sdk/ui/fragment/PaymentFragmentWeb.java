/*
 * Runs a payment flow in a WebView inside a fragment and closes the fragment when the flow ends.
 * onResume posts the alarm runnable, which loads the start URL with authorization headers once it
 * is known. The WebViewClient checks each URL: pages not on the allow list end the flow, except a
 * login page, which triggers a reload. URL markers set the order, success and error flags that
 * tryFinish later reads to decide what to post and which dialogs to show. Saved instance state
 * carries a was-destroyed flag and the retry count, so a recreated view resumes its restored
 * history instead of reloading.
 */
package com.galbeto.sdk.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventSmsChatPaymentSuccess;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.dialog.ReviewDialog;
import com.galbeto.sdk.util.Debug;

import java.util.HashMap;

public class PaymentFragmentWeb extends BaseContentFragment {
    /**
     * Set from saved state after recreation; tells the alarm to skip one load because restoreState
     * already brought back the page history.
     */
    private boolean                 wasRotated;
    private String                  userId;
    private String                  startUrl;
    private WebView                 webView;
    /**
     * Set when tryFinish runs while the fragment is not resumed; onActivityCreated checks it and
     * finishes then.
     */
    private boolean                 isNeedToFinish;
    private boolean                 isOrderIdReceived;
    private boolean                 paymentSuccesed;
    private boolean                 afterError;
    private ProgressDialog          processingDialog;
    private int                     awaitingCookieCount;
    private ProgressBar             progressBar;

    private final String USER_AGENT = "easydate app";

    /**
     * Milliseconds between alarm retries while startUrl is still null.
     */
    private final int               CACHE_SET_DELAY = 2000;

    /**
     * Substrings checked with contains, so an entry matches anywhere in a URL, query string
     * included; a URL that matches none ends the flow in onPageStarted.
     */
    private final String[] ALLOWED_PAGES = new String[] {
        "/pay1.asp",
        "/upgrade_form.php",
        "/premium.php",
        "/psms.php",
        "/static.php",
        "/page.php",
        "/upgrade.php",
        "/upgrade_form.options.php",
        "wallapi.com/api/subscription/?key=",
        "paypal.com",
        "paypal/success-easy?key=",
        "verisign.com",
        "/pay/features",
        "/pay/membership",
        "/pay/pay?via=",
        "/pay/result",
        "pay/page/billingpolicy",
        "pay/page/requirementsComplianceStatement",
        "pay/smschat",
    };

    private static final int MAX_TRY_COUNT = 10;
    private static final String TAG = "PaymentFragment";

    /**
     * Created with no Looper, so runnables run on the thread that constructed the fragment.
     */
    private Handler handler = new Handler();
    private int tryCount = 0;
    private static final String LOGIN_PAGE = "login.html";
    private static final String TRY_COUNT_KEY = "tryCount";
    private static final String WAS_DESTROYED_KEY = "was_destroyed";

    private static final String INVOCATION_PLACE = "invocation_place";


    /**
     * Logs page console output; onCreateWindow defers to the default, which returns false, so
     * pages cannot open new windows.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Debug.logD(TAG, "onConsoleMessage: " + consoleMessage.message() + " at line "
                    + consoleMessage.lineNumber() + " sourceId=" + consoleMessage.sourceId());
            return super.onConsoleMessage(consoleMessage);
        }
        /**
         * Request the host application to create a new window. If the host application chooses to honor this request, it should return true from this method, create a new WebView
         * of the caller-supplied dimensions, and place this WebView in the specified container View.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            Debug.logD(TAG, "onCreateWindow: " + dialog + " " + resultMsg);
            return super.onCreateWindow(view, dialog, userGesture, resultMsg);
        }
    };

    private Runnable alarm = new Runnable() {
        @Override
        public void
        run() {
            // Clears the flag so that only the first alarm after recreation is skipped.
            if (wasRotated) {
                Debug.logW(TAG, "PaymentActivity: alarm: already destroyed");
                wasRotated = false;
            } else if (startUrl == null) {
                // Retries every CACHE_SET_DELAY (2000 ms) until startUrl is set.
                reSetAlarm();
            } else {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("App-Marker", "YOUR_APP_MARKER");
                headers.put("Authorization", "Bearer " + getApplication().getNetworkManager().getPhoenixSession().getAccessToken());

                if (!TextUtils.isEmpty(userId)) {
                    startUrl += userId;
                }
                startUrl = startUrl.replace("http:", "https:");
                webView.loadUrl(startUrl, headers);
            }
        }
    };

    /**
     * Saved in the arguments by ordinal, so reordering the constants changes how existing
     * arguments are read.
     */
    public enum InvocationPlace {
        SMS_CHAT,
        OTHER,
    }

    public static final String PAYMENT_FRAGMENT_TAG = "payment_fragment";

    /**
     * URL markers matched by the WebViewClient: DONE and the ERROR/PROCESSING ones by suffix, the
     * order id, SUCCESS and PAY_LIMIT ones by contains.
     */
    final String DONE = "#done";
    final String ORDER_ID = "order_id";

    final String PHOENIX_ORDER_ID = "orderId";
    final String SUCCESS = "/success";
    final String DONE_PENDING = "#done=pending_payment";
    final String PAY_GOOGLE = "action=in_app_purchase";
    final String PAY_PARAM_PRODUCT = "product";
    final String PAY_PARAM_CURRENCY = "currency_code";
    final String PAY_PARAM_COUNTRY = "country";
    private final String PROCESSING = "#processing";
    private final String ERROR_AND_DECLINE = "#error";
    private final String PAY_LIMIT = "attempts_limit_exceeded";

    public
    PaymentFragmentWeb() {
        super();
    }

    public
    PaymentFragmentWeb(String url) {
        super();
        startUrl = url;
    }

    /**
     * Only this constructor stores the invocation place in the arguments; url and userId live in
     * fields, so they are not restored when the system recreates the fragment through the no-arg
     * constructor.
     */
    public
    PaymentFragmentWeb(String url, String userId, InvocationPlace invocationPlace) {
        super();
        startUrl = url;
        this.userId = userId;
        Bundle args = new Bundle();
        if (null != invocationPlace) {
            args.putInt(INVOCATION_PLACE, invocationPlace.ordinal());
        }
        setArguments(args);
    }

    private
    void readExtras(Bundle savedInstanceState) {
        // Reads only the saved state, not the arguments.
        Bundle bundle = savedInstanceState;
        if(bundle != null) {
            if (bundle.containsKey(WAS_DESTROYED_KEY)) {
                wasRotated = bundle.getBoolean(WAS_DESTROYED_KEY);
            }
            if (bundle.containsKey(TRY_COUNT_KEY)) {
                tryCount = bundle.getInt(TRY_COUNT_KEY);
            }
        }
    }


    public
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public
    void onStart() {
        super.onStart();
        // Hides the action bar while the payment page shows; onStop shows it again and restores
        // the app theme.
        getApplication().getTrackingManager().trackPageView(GATracking.Pages.PAYMENT_PAGE_WEB);

        getActivity().setTheme(android.R.style.Theme_Light);
        ((ActionBarActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public
    void onResume() {
        super.onResume();
        // The first load is triggered here, after onActivityCreated has built webView, which the
        // alarm needs.
        handler.postDelayed(alarm, 0);
    }

    @Override
    public
    void onSaveInstanceState(Bundle outState) {
        // Nothing is saved before init has run; after that, history, the skip-reload flag and the
        // retry count go into the bundle.
        if (webView != null) {
            webView.saveState(outState);
            outState.putBoolean(WAS_DESTROYED_KEY, true);
            outState.putInt(TRY_COUNT_KEY, tryCount);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public
    void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        injectViewById(R.layout.fragment_payment_web);
        init();

        // History must be restored before readExtras sets wasRotated, so the pending alarm then
        // skips loading startUrl over it.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        readExtras(savedInstanceState);
        if (isNeedToFinish) {
            tryFinish();
        }
    }

    @Override
    public
    void onStop() {
        super.onStop();
        ((ActionBarActivity) getActivity()).getSupportActionBar().show();
        getActivity().setTheme(R.style.Theme_Dating);
    }

    @Override
    public
    void onDestroyView() {
        super.onDestroyView();
        // Refreshes payment zones whenever the payment view goes away, whatever the outcome.
        getApplication().getNetworkManager().requestPaymentZones();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public
    void init() {
        MainActivity activity = (MainActivity) getActivity();
        activity.getFragmentMediator().hideBottomMenu();
        if (!isXLarge()) {
            activity.hideActionBar();
        }

        // The progress bar stays visible until a non-login page finishes loading.
        progressBar = (ProgressBar) getView().findViewById(R.id.payment_progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        webView = (WebView) getView().findViewById(R.id.payment_web_view);
        webView.getSettings().setUserAgentString(USER_AGENT);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        processingDialog = new ProgressDialog(getActivity());
        processingDialog.setTitle(R.string.dialog_please_wait_title);
        processingDialog.setMessage(getString(R.string.dialog_please_wait));
        processingDialog.setCancelable(false);

        webView.requestFocus();

        // Consumes every key. Back acts only on ACTION_UP, so one press triggers one action: close
        // right away after an error, otherwise go back in history.
        getView().setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (afterError) {
                            tryFinish();
                        } else {
                            processBackPress();
                        }
                    }
                    return true;
                }
                return true;
            }
        });
    }

    private
    void reSetAlarm() {
        handler.postDelayed(alarm, CACHE_SET_DELAY);
    }

    private
    CookieManager getCookieManager() {
        CookieManager cookieManager;
        cookieManager = CookieManager.getInstance();
        // When getInstance returns null, creates the sync manager singleton and asks again.
        if (cookieManager == null) {
            CookieSyncManager.createInstance(getApplication());
            cookieManager = CookieManager.getInstance();
        }
        return cookieManager;
    }

    private
    void hideProcessingDialog() {
        Debug.logD(TAG, "hide dialog!");
        if (processingDialog.isShowing()) {
            // Exceptions from dismiss are printed and swallowed so that finishing can continue.
            try {
                processingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private
    void showProcessingDialog() {
        Debug.logD(TAG, "show dialog!");
        if (!processingDialog.isShowing()) {
            processingDialog.show();
        }
    }

    private
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public
        void onPageStarted(WebView view, String url, Bitmap favicon) {
            Debug.logD(TAG, "onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);

            // A blocked URL ending in login.html, with tryCount below MAX_TRY_COUNT (10), stops
            // that load and reposts the alarm at once. This reloads startUrl with the bearer
            // header. Any other blocked URL closes the fragment.
            if (!isPageAlowed(url)) {
                if (url.endsWith(LOGIN_PAGE) && tryCount < MAX_TRY_COUNT) {
                    webView.stopLoading();
                    webView.clearView();
                    handler.postDelayed(alarm, 0);

                } else {
                    tryFinish();
                }
            } else {
                // The processing dialog is not cancelable; it goes away in onPageFinished or
                // tryFinish.
                if (url.endsWith(PROCESSING)) {
                    showProcessingDialog();
                }
            }
        }

        @Override
        public
        boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            Debug.logD(TAG, "shouldOverrideUrlLoading: " + urlStr);
            if (urlStr.contains(PAY_LIMIT)) {
                afterError = true;
            }
            if (urlStr.contains(ORDER_ID) || urlStr.contains(PHOENIX_ORDER_ID)) {
                isOrderIdReceived = true;
            }
            if (urlStr.contains(SUCCESS)) {
                paymentSuccesed = true;
                Debug.logD(TAG, "Payment SUCCESS");
                getApplication().getTrackingManager().processPaymentSuccess();
                getApplication().getTrackingManager().trackEvent(GATracking.Category.PAYMENT, GATracking.Action.DONE, GATracking.Label.SUCCESS);
            }

            // Returning true keeps the WebView from loading the done URL; every other URL returns
            // false and loads normally.
            if (urlStr.endsWith(DONE)) {
                Debug.logD(TAG, "Overriding DONE!");
                tryFinish();
                return true;
            }
            return false;
        }

        @Override
        public
        void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Debug.logD(TAG, "onPageFinished: " + url);
            // Recomputed on each finished page, so the back key closes the fragment only while the
            // current page is an error page. A PAY_LIMIT URL sets the flag too, and it holds until
            // the next page finishes.
            if (url.endsWith(ERROR_AND_DECLINE)) {
                afterError = true;
            } else {
                afterError = false;
            }
            // Keeps the spinner up while a login page reloads into the start URL.
            if (!url.endsWith(LOGIN_PAGE)) {
                progressBar.setVisibility(View.GONE);
            }
            hideProcessingDialog();
        }

        @Override
        public
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Debug.logD(TAG, "onReceivedError " + errorCode + " failingUrl " + failingUrl + " description " + description);
            // Any load error ends the flow.
            tryFinish();
        }
    };


    private
    boolean isPageAlowed(String url) {
        boolean isPageAlowed = false;
        for (String alowedPage : ALLOWED_PAGES) {
            if (url.contains(alowedPage)) {
                isPageAlowed = true;
                break;
            }
        }
        Debug.logD(TAG, "url " + url + " " +isPageAlowed);
        return isPageAlowed;
    }

    @Override
    public
    boolean onBackPressed() {
        processBackPress();
        return true;
    }

    private
    void processBackPress() {
        // Once an order id has appeared, history is not walked back; the fragment closes instead.
        if (webView.canGoBack() && !isOrderIdReceived) {
            Debug.logD(TAG, "we can go back!");
            webView.goBack();
        } else {
            Debug.logD(TAG, "we CAN'T go back!");
            tryFinish();
        }
    }

    private
    void tryFinish() {
        hideProcessingDialog();
        // Popping the back stack needs a resumed fragment; otherwise finishing is deferred through
        // isNeedToFinish. The one-click check below runs in both cases.
        if (isResumed()) {
            activity.getSupportFragmentManager().popBackStack();
            // The event goes only to SMS-chat-started payments; the review dialog follows any
            // success or order id.
            if (paymentSuccesed && isSmsChatPayment()) {
                getApplication().getEventBus().post(new BusEventSmsChatPaymentSuccess());
            }
            if (paymentSuccesed || isOrderIdReceived) {
                getDialogHelper().showReviewDialog(ReviewDialog.FromType.AFTER_PAYMENT);
            }
        } else {
            isNeedToFinish = true;
        }


        //Show one click dialog
        boolean isOneClickDialogShowing = getDialogHelper().isDialogShowing("OneClickDialog");
        boolean isChatSmsEnable = getApplication().getResources().getBoolean(R.bool.sms_chats_enable);
        // Shows the one-click dialog only after success, when it is not already showing and SMS
        // chats are enabled in resources. isOneClickEnable also excludes SMS-chat-started
        // payments.
        if (paymentSuccesed && isOneClickEnable() && !isOneClickDialogShowing && isChatSmsEnable) {
            getApplication().getTrackingManager().trackEvent(GATracking.Category.PAYMENT, GATracking.Action.OPEN, GATracking.Label.ONE_CLICK_DIALOG);
            getDialogHelper().showOneClickDialog();
        }
    }

    private
    boolean  isOneClickEnable() {

        boolean res = false;

        // True only when the current user's vCard has SMS chat data that reports one-click as
        // available and this payment did not start from SMS chat.
        User currentUser = getApplication().getUserManager().getCurrentUser();
        if (currentUser != null && currentUser.getVCard() != null &&
            currentUser.getVCard().getSmsChatDataParcelable() != null) {
            Boolean isOneClickAvailable = currentUser.getVCard().getSmsChatDataParcelable().isOneClickAvailable();
            if (isOneClickAvailable && !isSmsChatPayment()) {
                res = true;
            }
        }

        return res;
    }

    /**
     * check if the page came from SmsChats fragment
     */
    private
    boolean isSmsChatPayment() {

        // False when there are no arguments or no invocation place, which is the case for the one-
        // and no-argument constructors.
        return (null != getArguments()) && (getArguments().containsKey(INVOCATION_PLACE)) &&
                (getArguments().getInt(INVOCATION_PLACE) == InvocationPlace.SMS_CHAT.ordinal());
    }

    public
    String getTagForFragment() {
        return PAYMENT_FRAGMENT_TAG;
    }

}
