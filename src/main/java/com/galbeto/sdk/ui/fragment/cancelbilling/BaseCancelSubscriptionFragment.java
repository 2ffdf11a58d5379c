/*
 * Base for the steps of a subscription-cancel flow hosted inside a parent
 * CancelSubscriptionFragment. Subclasses supply a layout and a continue-button listener; the base
 * inflates the layout, wires the cancel button to close the flow, and reaches the config and
 * dialog helper through the parent. UI setup runs only when the network manager reports a
 * logged-in session. All server-action registrations for the fragment are removed in onStop.
 */
package com.galbeto.sdk.ui.fragment.cancelbilling;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.model.cancelbilling.CancelSubscriptionConfig;
import com.galbeto.sdk.ui.DialogHelper;

public abstract class BaseCancelSubscriptionFragment extends Fragment {

    private DatingApplication application;

    private Button cancelButton;
    private Button continueButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected abstract int getLayoutId();

    protected DatingApplication getApplication() {
        // Cached on first use; returns null while the fragment has no activity.
        if(application == null && getActivity() != null){
            application = (DatingApplication)getActivity().getApplication();
        }
        return application;
    }

    protected CancelSubscriptionFragment getRootFragment() {
        // Assumes the fragment is nested in a CancelSubscriptionFragment; any other parent type
        // fails the cast.
        return (CancelSubscriptionFragment)getParentFragment();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the registerServerAction calls subclasses make in onStart.
        getApplication().getNetworkManager().unregisterServerActions(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When not logged in, initUI is skipped, so no buttons are wired and subclass view fields
        // stay unset.
        if(getApplication().getNetworkManager().isLoggedIn()){
            initUI();
        }
    }

    protected void initUI() {
        cancelButton = (Button) getView().findViewById(R.id.button_cancel);
        // Both buttons are optional in a step's layout; a missing one is simply left unwired.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(cancelClickListener);
        }
        continueButton = (Button) getView().findViewById(R.id.button_continue);
        if (continueButton != null) {
            continueButton.setOnClickListener(getContinueButtonClickListener());
        }
    }

    protected CancelSubscriptionConfig getConfig(){
        return getRootFragment().getCancelConfig();
    }

    protected abstract android.view.View.OnClickListener getContinueButtonClickListener();

    private android.view.View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getRootFragment().closeCancelSubscriptions();
        }
    };

    protected void showProgress(){
        getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressEnabledUI());
    }

    protected void hideProgress(){
        getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
    }

    public DialogHelper getDialogHelper() {
        return getRootFragment().getDialogHelper();
    }

}
