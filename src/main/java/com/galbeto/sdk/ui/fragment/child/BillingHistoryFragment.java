/*
 * Shows the signed-in user's payment history and subscriptions. Once the activity exists, a
 * logged-in user gets init, which sets the title, asks the network manager for billing history,
 * shows progress and pads the root; a logged-out user is sent back by popping the back stack. From
 * onStart to onStop the fragment is registered for BillingHistoryAction results and BusEventLogin
 * events, which the private onServerAction and onEvent handlers take. A successful result fills a
 * table of payments and a list of subscription rows. Each row's cancel button opens a cancel
 * fragment in a child container, and onBackPressed passes back presses on to that child.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.fragment.cancelbilling.CancelSubscriptionFragment;

import java.util.List;

import tn.phoenix.api.actions.BillingHistoryAction;
import tn.phoenix.api.data.BillingHistoryData;

public class BillingHistoryFragment extends Fragment {

    /**
     * Compared against the server's payment type in convertPaymentStatus; any other value,
     * including different letter case, shows the undefined text.
     */
    private final String USER_PAYMENT_STATUS_FREE = "free";
    private final String USER_PAYMENT_STATUS_PAID = "paid";

    /**
     * Filled lazily by getApplication and reused afterwards, so getActivity is needed only for the
     * first call.
     */
    private DatingApplication application;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_billing_history, container, false);
        return view;
    }

    /**
     * The first call casts the attached activity's application, so it must run while the fragment
     * is attached; later calls return the cached value.
     */
    public DatingApplication getApplication() {
        if (application == null) {
            initApplication();
        }
        return application;
    }

    private void initApplication() {
        application = (DatingApplication) getActivity().getApplication();
    }

    /**
     * Runs after onCreateView, so getView is available to init, which looks up views and sets the
     * root's padding.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getApplication().getNetworkManager().isLoggedIn()) {
            init();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Also runs from onEvent after a login, so the history is requested again and the title and
     * padding are reapplied.
     */
    protected void init() {
        getMainActivity().setActionBarTitle(getString(R.string.payment_history_billing_history));
        requestBillingHistory();
        refreshFooterHeight();
    }

    private void requestBillingHistory() {
        getApplication().getNetworkManager().requestBillingHistory();
        // The progress indicator stays visible until onServerAction or onDetach posts the hide
        // event.
        getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressEnabledUI());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from here to onStop, where both the server actions and the bus
        // events are unregistered.
        getApplication().getNetworkManager().registerServerAction(this, BillingHistoryAction.class);
        getApplication().getEventBus().register(this, BusEventLogin.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        getApplication().getNetworkManager().unregisterServerActions(this);
        getApplication().getEventBus().unregister(this);
    }

    /**
     * Progress is hidden first whatever the outcome; success shows the info root and then fills
     * it, and failure shows the empty view instead.
     */
    private void onServerAction(BillingHistoryAction action) {
        getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
        if (action.isSuccess()) {
            setLoadingSuccessState();
            fillPaymentHistory(action);
        } else {
            setNoHistoryState();

        }
    }

    private void setLoadingSuccessState() {
        getView().findViewById(R.id.info_root).setVisibility(View.VISIBLE);
        getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
    }

    private void setNoHistoryState() {
        // INVISIBLE keeps the info root's space in the layout while the empty view is shown.
        getView().findViewById(R.id.info_root).setVisibility(View.INVISIBLE);
        getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
    }

    // Keeps the content clear of the bottom menu
    private void refreshFooterHeight() {
        View fragmentRoot = getView().findViewById(R.id.fragment_root);
        // For example, a bottom menu height of 120 gives padding 0, 0, 0, 120; setPadding replaces
        // any padding the layout set on this view.
        int bottomPadding = getApplication().getFragmentMediator().getBottomMenuHeight();
        fragmentRoot.setPadding(0, 0, 0, bottomPadding);
    }

    /**
     * Rows are rebuilt from scratch on every result, and removeAllViews stops a repeated load,
     * such as after a login event, from doubling them. A null or empty list hides the status
     * label, prompt, both dividers and the row container; otherwise all five are shown.
     */
    private void fillSubscriptionsInfo(BillingHistoryData history) {
        LinearLayout subscriptionsRoot = (LinearLayout)getView().findViewById(R.id.subscriptions_root);
        TextView membershipStatus = (TextView)getView().findViewById(R.id.membership_status);
        View statusPrompt = getView().findViewById(R.id.membership_status_prompt);
        View statusDividerTop = getView().findViewById(R.id.membership_status_divider_top);
        View statusDividerBottom = getView().findViewById(R.id.membership_status_divider_bottom);
        subscriptionsRoot.removeAllViews();
        List<BillingHistoryData.PaymentSubscriptionsInfo> subscriptionsList = history.getSubscriptions();
        if (subscriptionsList == null || subscriptionsList.isEmpty()) {
            membershipStatus.setVisibility(View.GONE);
            statusPrompt.setVisibility(View.GONE);
            statusDividerTop.setVisibility(View.GONE);
            statusDividerBottom.setVisibility(View.GONE);
            subscriptionsRoot.setVisibility(View.GONE);
        } else {
            membershipStatus.setVisibility(View.VISIBLE);
            statusPrompt.setVisibility(View.VISIBLE);
            statusDividerTop.setVisibility(View.VISIBLE);
            statusDividerBottom.setVisibility(View.VISIBLE);
            subscriptionsRoot.setVisibility(View.VISIBLE);
            // Worked out once from the whole history, so the cancel button is shown on every row
            // or on none.
            int showCancelButton = history.isNeedShowCancelButton()?View.VISIBLE:View.GONE;
            for (BillingHistoryData.PaymentSubscriptionsInfo info : subscriptionsList) {
                // Inflated without a parent and attached later with addView.
                View subscriptionsItem = LayoutInflater.from(getApplication()).inflate(R.layout.row_payment_subscription, null);
                TextView expireDate = (TextView)subscriptionsItem.findViewById(R.id.membership_expiry);
                expireDate.setText(info.getRepeatAt());
                TextView subscriptionName = (TextView)subscriptionsItem.findViewById(R.id.membership_details);
                subscriptionName.setText(info.getProduct());
                TextView isSubscriber = (TextView)subscriptionsItem.findViewById(R.id.membership_subscriber);
                isSubscriber.setText(info.isActive()?R.string.yes:R.string.no);

                Button cancelButton = (Button)subscriptionsItem.findViewById(R.id.button_cancel_subscription);
                // Each listener keeps its own row's order id and repeat date, which become the
                // cancel fragment's arguments.
                cancelButton.setOnClickListener(new SubscriptionClickListener(info.getOrderId(), info.getRepeatAt()));
                cancelButton.setVisibility(showCancelButton);

                subscriptionsRoot.addView(subscriptionsItem);
            }
            // With no payment status the status label keeps whatever text it already had.
            if (history.getPaymentStatus() != null) {
                String status = history.getPaymentStatus().getType();
                membershipStatus.setText(convertPaymentStatus(status));
            }
        }
    }

    /**
     * A null payment history switches to the no-history state even though the request succeeded.
     * An empty list leaves an empty table under a visible info root. Each item becomes one
     * TableRow with date, description, processed type, status and amount.
     */
    private void fillPaymentHistoryTable(BillingHistoryData history) {
        if (history.getPaymentHistory() == null) {
            setNoHistoryState();
        } else {
            TableLayout table = (TableLayout) getView().findViewById(R.id.history_list);
            table.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (BillingHistoryData.PaymentHistoryItem item : history.getPaymentHistory()) {
                TableRow row = (TableRow) inflater.inflate(R.layout.row_payment_history, null);

                TextView purchaseTime = (TextView) row.findViewById(R.id.purchase_time);
                purchaseTime.setText(item.getAddDate());

                TextView purchaseDesc = (TextView) row.findViewById(R.id.purchase_desc);
                purchaseDesc.setText(item.getPaymentDesc());

                TextView purchaseType = (TextView) row.findViewById(R.id.type_desc);
                purchaseType.setText(item.getProcessed());

                TextView purchaseStatus = (TextView) row.findViewById(R.id.purchase_status);
                purchaseStatus.setText(item.getStatus());

                TextView purchaseAmount = (TextView) row.findViewById(R.id.purchase_amount);
                purchaseAmount.setText(item.getAmount());

                table.addView(row);
            }
        }
    }


    private void fillPaymentHistory(BillingHistoryAction action) {
        BillingHistoryData historyData = action.getResponse().getData();
        if (historyData != null) {
            // The table is filled before the subscriptions; null data leaves the views as
            // setLoadingSuccessState left them.
            fillPaymentHistoryTable(historyData);
            fillSubscriptionsInfo(historyData);
        }
    }

    /**
     * An inner class, so the click can reach the outer fragment's child fragment manager.
     */
    class SubscriptionClickListener implements View.OnClickListener {

        String orderId;

        String expDate;

        SubscriptionClickListener(String orderId, String expDate) {
            this.orderId = orderId;
            this.expDate = expDate;
        }

        @Override
        public void onClick(View view) {
            Fragment f = new CancelSubscriptionFragment();
            Bundle args = new Bundle();
            args.putString(CancelSubscriptionFragment.ORDER_ID_KEY, orderId);
            args.putString(CancelSubscriptionFragment.EXPIRES_KEY, expDate);
            f.setArguments(args);
            // The tag lets findCancelFragment locate this child later when a back press arrives.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, f, CancelSubscriptionFragment.TAG).commit();
        }
    };

    /**
     * Returns true only when a cancel child exists and reports that it handled the press;
     * otherwise false, so the caller handles it.
     */
    public boolean onBackPressed() {
        CancelSubscriptionFragment fragment = (CancelSubscriptionFragment)findCancelFragment();
        return fragment != null ? fragment.onBackPressed() : false;
    }

    private Fragment findCancelFragment() {
        return getChildFragmentManager().findFragmentByTag(CancelSubscriptionFragment.TAG);
    }

    private String convertPaymentStatus(String statusFromServer) {
        String result;

        if (statusFromServer.equals(USER_PAYMENT_STATUS_FREE)) {
            result = getString(R.string.payment_history_status_free);
        } else if (statusFromServer.equals(USER_PAYMENT_STATUS_PAID)) {
            result = getString(R.string.payment_history_status_paid);
        } else {
            result = getString(R.string.payment_history_status_undefined);
        }

        return result;
    }

    /**
     * Hides progress in case a request is still pending, and restores the settings title.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
        getMainActivity().setActionBarTitle(getString(R.string.settings));
    }

    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Called for login events between onStart and onStop, and reloads the screen through init.
     */
    private void onEvent(BusEventLogin event) {
        init();
    }
}
