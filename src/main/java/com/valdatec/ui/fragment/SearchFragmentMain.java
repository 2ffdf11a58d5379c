/*
 * Configures the SDK search screen with two tabs, detailed and short results. It also opens the
 * like-or-not screen when a banner-click event arrives on the event bus. Registration in onStart
 * and removal in onStop mean events are handled only while the fragment is started.
 */
package com.valdatec.ui.fragment;

import android.os.Bundle;

import com.galbeto.sdk.events.actions.BusEventLikeOrNotBannerClicked;
import com.valdatec.R;

public class SearchFragmentMain extends com.galbeto.sdk.ui.fragment.SearchFragmentMain {

    private int[] TAB_TITLE_ARRAY = { R.string.search_user_detailed_results , R.string.search_user_short_results };
    /**
     * Paired by position with TAB_TITLE_ARRAY: index 0 goes with the detailed results title and 1
     * with the short one.
     */
    private int[] TAB_INDEX_ARRAY = { 0, 1 };

    @Override
    protected int[] getPageTitlesArray() {
        return TAB_TITLE_ARRAY;
    }

    @Override
    protected int[] getPageIndexesArray() {
        return TAB_INDEX_ARRAY;
    }

    @SuppressWarnings("unused")
    public void onEvent(BusEventLikeOrNotBannerClicked event) {
        application.getFragmentMediator().showLikeOrNot();
    }

    @Override
    public void onStart() {
        super.onStart();

        application.getEventBus().register(this, BusEventLikeOrNotBannerClicked.class);
    }

    @Override
    public void onStop() {
        super.onStop();

        application.getEventBus().unregister(this, BusEventLikeOrNotBannerClicked.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
