/*
 * Wraps the SDKFeedActivity passed at construction and returns it unchanged through getActivity;
 * no setter exists to replace it.
 */
package com.galbeto.sdk.events.feed;

import com.galbeto.sdk.model.SDKFeedActivity;

public class BusEventFeedItemClicked {

    public BusEventFeedItemClicked(SDKFeedActivity activity) {
        this.activity = activity;
    }

    private SDKFeedActivity activity;

    public SDKFeedActivity getActivity() {
        return activity;
    }

}
