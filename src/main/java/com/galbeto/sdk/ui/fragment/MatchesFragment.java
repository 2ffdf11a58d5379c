package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventMatchesRefreshed;
import com.galbeto.sdk.events.BusEventPaymentZonesReceived;
import com.galbeto.sdk.events.BusEventWhoLikedMeRefreshed;
import com.galbeto.sdk.ui.fragment.child.MatchesListFragment;
import com.galbeto.sdk.ui.fragment.child.WhoLikedMeFragment;
import com.galbeto.sdk.ui.widget.CounterPageIndicator;
import com.galbeto.sdk.ui.widget.banner.WhoLikedMeBanner;

/**
 * Hosts two tabs in a ViewPager: who liked me and matches. The indicator shows an unread counter
 * per tab, and the who-liked-me banner is shown only on the first tab.
 */
public class MatchesFragment extends BaseContentFragment {

    public static final String TAG = "matches_fragment";

    private Handler handler;
    private CounterPageIndicator pageIndicator;
    private ViewPager pager;
    private WhoLikedMeBanner banner;
    protected MatchesListFragment matchesListFragment;
    private WhoLikedMeFragment whoLikedMeFragment;

    /**
     * The tab constants are pager positions and indices into TAB_TITLE_ARRAY, so their values must
     * match the array order.
     */
    private final int TAB_LIKED_ME = 0;
    private final int TAB_MATCHES = 1;
    private int[] TAB_TITLE_ARRAY = {R.string.who_liked_me, R.string.matched};
    private final int RUN_UPDATE_COUNTERS_OFFSET_MS = 500;


    @Override
    public String getTitle() {
        return getString(R.string.matches);
    }

    @Override
    public int getActionBarTitleView() {
        return R.layout.action_bar_title_without_menu;
    }

    @Override
    public String getTagForFragment() {
        return TAG;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Counter updates are posted here, so they run on the main thread that owns pageIndicator.
        handler = new Handler(Looper.getMainLooper());
        getFragmentMediator().hideBottomMenu();
        initUI();
        // Matches are requested only on first creation with a logged-in user. After a restore
        // nothing is re-requested, and without a login the request waits for BusEventLogin.
        if (getApplication().getNetworkManager().isLoggedIn() && savedInstanceState == null) {
            init();
        }
    }

    @Override
    public void onEvent(BusEventLogin event) {
        super.onEvent(event);
        init();
    }

    private void init() {
        getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressEnabledUI());
        getApplication().getNetworkManager().requestMatchesList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_matches, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refresh events arrive only between onStart and onStop. Counters are not updated from
        // events posted while stopped.
        getApplication().getEventBus().register(this,
                BusEventWhoLikedMeRefreshed.class,
                BusEventMatchesRefreshed.class,
                BusEventPaymentZonesReceived.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        getApplication().getEventBus().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the progress that init shows, so it does not outlive the fragment.
        getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
    }

    private void updateMatchesCounter() {
        // Counters are read 500 ms after the refresh event, not at once.
        handler.postDelayed(runUpdateMatchCounter, RUN_UPDATE_COUNTERS_OFFSET_MS);
    }

    private void updateWhoLikedMeCounter() {
        handler.postDelayed(runUpdateWhoLikedMeCounter, RUN_UPDATE_COUNTERS_OFFSET_MS);
    }

    public void onEvent(BusEventWhoLikedMeRefreshed event) {
        updateWhoLikedMeCounter();
    }

    public void onEvent(BusEventMatchesRefreshed event) {
        updateMatchesCounter();
    }

    private void initUI(){
        initTabs();
    }

    private void initTabs() {
        // The child fragment manager makes the tab fragments belong to this fragment.
        MatchesPagerAdapter adapter = new MatchesPagerAdapter(getChildFragmentManager());
        // getView() is non-null here because onActivityCreated runs after onCreateView.
        pager = (ViewPager) getView().findViewById(R.id.pager);
        pager.setAdapter(adapter);

        pageIndicator = (CounterPageIndicator) getView().findViewById(R.id.indicator);
        pageIndicator.setViewPager(pager);
        pageIndicator.setOnPageChangeListener(pageChangeListener);

        banner = (WhoLikedMeBanner) getView().findViewById(R.id.banner);
        banner.refresh();
    }

    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Leaving for the matches tab always hides the banner. The liked-me tab shows it only
            // when a payment page can be shown.
            switch (position) {
                case TAB_MATCHES:
                    banner.hideBanner();
                    break;

                case TAB_LIKED_ME:
                    if (banner.canShowPaymentPage()) {
                        banner.showBanner();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns null for positions other than the two tabs. getCount keeps the pager within 0 and 1.
     */
    private Fragment getFragmentForPosition(int position) {
        Fragment fragment = null;
        switch (position) {
            case TAB_LIKED_ME:
                fragment = getWhoLikedMeFragment();
                break;

            case TAB_MATCHES:
                fragment = getMatchesFragment();
                break;

            default:
                break;
        }
        return fragment;
    }

    /**
     * Cached so the pager gets the same instance each time it asks for position 0.
     */
    private Fragment getWhoLikedMeFragment() {
        if (whoLikedMeFragment == null) {
            whoLikedMeFragment = createWhoLikedMeFragment();
            whoLikedMeFragment.setArguments(new Bundle());
        }
        return whoLikedMeFragment;
    }

    /**
     * Subclasses can override this to supply their own who-liked-me fragment.
     */
    protected WhoLikedMeFragment createWhoLikedMeFragment(){
        return new WhoLikedMeFragment();
    };

    protected Fragment getMatchesFragment() {
        if (matchesListFragment == null) {
            matchesListFragment = new MatchesListFragment();
        }
        return matchesListFragment;
    }

    protected void onEvent(BusEventPaymentZonesReceived event) {
        banner.refresh();
    }


    class MatchesPagerAdapter extends FragmentPagerAdapter {

        public MatchesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentForPosition(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position indexes TAB_TITLE_ARRAY directly, so it must stay below getCount.
            return getActivity().getString(TAB_TITLE_ARRAY[position]).toUpperCase();
        }

        @Override
        public int getCount() {
            // The tab count comes from the title array. A new tab needs a title here and a case in
            // getFragmentForPosition.
            return TAB_TITLE_ARRAY.length;
        }

    }

    private Runnable runUpdateMatchCounter = new Runnable() {
        @Override
        public void run() {
            pageIndicator.setCounter(TAB_MATCHES,
                    getApplication().getMatchesManager().getUnreadMatches().size());
        }
    };

    private Runnable runUpdateWhoLikedMeCounter = new Runnable() {
        @Override
        public void run() {
            pageIndicator.setCounter(TAB_LIKED_ME,
                    getApplication().getWhoLikedMeManager().getUnreadWhoLikedMe().size());
        }
    };

}
