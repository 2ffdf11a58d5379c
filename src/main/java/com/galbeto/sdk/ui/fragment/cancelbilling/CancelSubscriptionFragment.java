/*
 * Hosts the cancellation flow as a stack of child fragments in one container and serves as the
 * root that each step calls back into. It owns the state the steps share: a cancel config created
 * in onActivityCreated with the expiry date from the arguments, the order id, and the reason set
 * by the reason screen. Each show method replaces the container and pushes a back-stack entry, so
 * back presses walk the steps in reverse. The flow always starts at password entry.
 */
package com.galbeto.sdk.ui.fragment.cancelbilling;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.cancelbilling.CancelBillingReasons;
import com.galbeto.sdk.model.cancelbilling.CancelSubscriptionConfig;
import com.galbeto.sdk.ui.DialogHelper;

public class CancelSubscriptionFragment extends Fragment {

    public static String TAG = "CancelSubscriptionFragment";

    /**
     * Argument keys read in onActivityCreated; the order id and expiry date are taken from the
     * arguments bundle under these names.
     */
    public static String ORDER_ID_KEY = "order_id";

    public static String EXPIRES_KEY = "expires";

    private String orderId;

    private View bottomMenuDummy;

    private DialogHelper dialogHelper;

    private DatingApplication application;

    private CancelSubscriptionConfig config;

    private CancelBillingReasons reasonId;

    /**
     * Set by closeCancelSubscriptions so that the back press it triggers does not just pop a step;
     * every showFragment call resets it.
     */
    private boolean forceCloseFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cancel_subscription_base, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        application = (DatingApplication) getActivity().getApplication();

        config = new CancelSubscriptionConfig();

        initBottomMenuDummy();

        orderId = getArguments().getString(ORDER_ID_KEY);
        config.setExpDate(getArguments().getString(EXPIRES_KEY));

        if (savedInstanceState != null) {
            // The config above is new, so the restored steps, which read its password, start over.
            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getChildFragmentManager().getFragments() != null) {
            getChildFragmentManager().getFragments().clear();
        }

        // Runs on every activity creation, including after a restore, so the flow restarts at the
        // password step.
        showEnterPassword();
    }

    private void initBottomMenuDummy() {
        bottomMenuDummy = getView().findViewById(R.id.bottom_menu_dummy);
        bottomMenuDummy.getLayoutParams().height = application.getFragmentMediator()
                .getBottomMenuHeight();
    }

    private void showFragment(Fragment fragment) {
        forceCloseFragment = false;
        // The tag is the step's simple class name, so a step can be found with findFragmentByTag;
        // pushing the same class twice gives two entries with the same tag.
        String tag = fragment.getClass().getSimpleName();

        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag).addToBackStack(null).commit();
    }

    public DialogHelper getDialogHelper() {
        // Fetched lazily from the application field, which is set in onActivityCreated, so this
        // must not be called before then.
        if (dialogHelper == null) {
            dialogHelper = application.getDialogHelper();
        }
        return dialogHelper;
    }

    public boolean onBackPressed() {
        boolean result;
        // Example: with the password and options screens stacked, the count is 2 and back pops to
        // password; with only password left, the count is 1 and false tells the caller the press
        // was not consumed.
        if (!forceCloseFragment && getChildFragmentManager().getBackStackEntryCount() > 1) {
            getChildFragmentManager().popBackStack();
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public void showEnterPassword() {
        showFragment(new CSEnterPasswordFragment());
    }

    public void closeCancelSubscriptions() {
        forceCloseFragment = true;
        // The flag is set before the back press, so if the activity's back handling asks
        // onBackPressed here, it gets false and no step is popped.
        getActivity().onBackPressed();
    }

    public CancelSubscriptionConfig getCancelConfig() {
        return config;
    }

    public void showChooseOptions() {
        showFragment(new CSChooseOptionFragment());
    }

    public void showTakeOffMailList() {
        showFragment(new CSTakeOffMailFragment());
    }

    public void showHideProfile() {
        showFragment(new CSHideProfileFragment());
    }

    public void showShowProfile() {
        showFragment(new CSShowProfileFragment());
    }

    public void showHideProfileTakeOffMail() {
        showFragment(new CSHideProfileTakeOffFragment());
    }

    public void showCancelRepeatBilling() {
        showFragment(new CSCancelRepeatBillingFragment());
    }

    public void showCompleteHideProfile() {
        showFragment(new CSCompleteHideProfileFragment());
    }

    public void showEmailSecurityCheck() {
        showFragment(new CSEmailSecurityCheckFragment());
    }

    public void showCancelByPhoneDescription() {
        showFragment(new CSCancelByPhoneDescriptionFragment());
    }

    public void showCancelByPhoneComplete() {
        showFragment(new CSCancelByPhoneCompleteFragment());
    }

    public void showEmailCancelComplete(String email) {
        // The email is passed as a fragment argument under the code-sent screen's key, so it
        // survives recreation of that screen.
        Bundle arguments = new Bundle();
        arguments.putString(CSEmailCancelCodeSentFragment.KEY_EXTRAS_EMAIL, email);

        Fragment fragment = new CSEmailCancelCodeSentFragment();
        fragment.setArguments(arguments);

        showFragment(fragment);
    }

    public void showEnterCancelCode() {
        showFragment(new CSEnterCancelCodeFragment());
    }

    public CancelBillingReasons getReason() {
        return reasonId;
    }
    
    public void setReason(CancelBillingReasons reasonId) {
        this.reasonId = reasonId;
    }

    public void showCancelByMailCompleted() {
        showFragment(new CSEmailCancelCompleteFragment());
    }

    public String getOrderId() {
        return orderId;
    }
}
