/*
 * Shows the same property list with a different layout. While started, it listens on the event bus
 * for payment success and then re-runs initLookingForBanner, so the looking-for banner reflects
 * the finished payment.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventPaymentSuccess;

public class UserInfoFragmentV2 extends UserInfoFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_own_properties_v2, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so payment events arrive only while the fragment
        // is started.
        application.getEventBus().register(this, BusEventPaymentSuccess.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getEventBus().unregister(this, BusEventPaymentSuccess.class);
    }


    @SuppressWarnings("unused")
    private void onEvent(BusEventPaymentSuccess event) {
        initLookingForBanner();
    }
}
