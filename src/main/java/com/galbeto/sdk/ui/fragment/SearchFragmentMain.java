/*
 * Shows search results in three pager tabs (detailed list, short grid, map) and puts a
 * search-criteria fragment in the right drawer. Searches go through the application's search
 * manager, and results come back as a BusEventUsersSearchType event, which processUsersUpdate
 * passes to every tab fragment. Tab fragments are found by the tag FragmentPagerAdapter gives
 * them, or a new instance is made when none exists. Event subscriptions follow the lifecycle:
 * search results from onCreate to onDetach, logout from onStart to onStop, and gestures and
 * payments from onResume to onPause. The current tab, the search data and whether the criteria
 * drawer was open survive recreation through the saved-instance Bundle.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeGestureDrawerListeningState;
import com.galbeto.sdk.events.BusEventGestureDetected;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.events.BusEventPaymentSuccess;
import com.galbeto.sdk.events.BusEventResetQuickReturnView;
import com.galbeto.sdk.events.BusEventSideMenuStateChanged;
import com.galbeto.sdk.events.BusEventUsersSearchType;
import com.galbeto.sdk.events.navigation.BusEventOpenActivities;
import com.galbeto.sdk.events.navigation.BusEventOpenChat;
import com.galbeto.sdk.events.navigation.BusEventOpenFavorites;
import com.galbeto.sdk.events.navigation.BusEventOpenSearch;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.SearchData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.ListCallback;
import com.galbeto.sdk.ui.activity.BaseActivity;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.fragment.child.GeoSearchMapFragment;
import com.galbeto.sdk.ui.fragment.child.SearchParamsFragment;
import com.galbeto.sdk.ui.fragment.child.SearchResultGridFragment;
import com.galbeto.sdk.ui.fragment.child.SearchResultListFragment;
import com.galbeto.sdk.ui.fragment.child.SearchResultListFragmentAPI8;
import com.viewpagerindicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

public class SearchFragmentMain extends BaseContentFragment implements ListCallback<User>, SearchFragmentActions {

    /**
     * Returned by getTagForFragment.
     */
    public static final String TAG = SearchFragmentMain.class.getSimpleName();

    /**
     * Keys shared by onSaveInstanceState and tryRestoreState; for EXTRA_PARAMS_OPENED only the
     * presence of the key is checked, not its value.
     */
    private final String EXTRA_SEARCH_DATA = "search_data";
    protected final String EXTRA_CURRENT_TAB = "current_tab";
    protected final String EXTRA_PARAMS_OPENED = "params_opened";
    /**
     * Tab ids; makeFragmentName uses an id as the pager index, so a tag lookup finds the pager's
     * fragment only while the id equals its position in getPageIndexesArray.
     */
    protected final int SEARCH_LIST_TAB = 0;
    protected final int SEARCH_GRID_TAB = 1;
    protected final int SEARCH_MAP_TAB = 2;

    protected ViewPager pager;
    protected TabPageIndicator pageIndicator;
    protected DatingApplication application;
    protected SearchParamsFragment criteriasFragment;
    protected SearchData searchData;
    protected View quickReturnView;
    protected FragmentManager fragmentManager;
    /**
     * Pager position of the selected tab, compared directly against the tab ids above.
     */
    protected int currentTab;
    /**
     * Cleared in onSaveInstanceState and set again in onResume, so search results that arrive in
     * between are not pushed into the tabs.
     */
    protected boolean canUseCallback = true;
    private PagerAdapter adapter;
    /**
     * Arms the two-press exit in onBackPressed; cleared on every resume.
     */
    protected boolean isBackPressed;
    private EventBus eventBus;

    /**
     * Parallel arrays: position i gets tab id TAB_INDEX_ARRAY[i] and title TAB_TITLE_ARRAY[i], and
     * the adapter's page count comes from the titles array, so both must stay the same length.
     */
    private int[] TAB_INDEX_ARRAY = new int[]{SEARCH_LIST_TAB, SEARCH_GRID_TAB, SEARCH_MAP_TAB};
    private int[] TAB_TITLE_ARRAY = new int[]{R.string.search_user_detailed_results, R.string.search_user_short_results, R.string.geo_search_show_map};

    protected int[] getPageTitlesArray() {
        return TAB_TITLE_ARRAY;
    }

    protected int[] getPageIndexesArray() {
        return TAB_INDEX_ARRAY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (DatingApplication) getActivity().getApplication();
        // Only search-result events are registered this early; onDetach unregisters this object
        // from every event type.
        application.getEventBus().register(this, BusEventUsersSearchType.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        injectViewById(R.layout.fragment_search_main);
        super.onActivityCreated(savedInstanceState);

        checkForPreviousCrash();
        fragmentManager = getChildFragmentManager();
        eventBus = application.getEventBus();
        preferenceManager = application.getPreferenceManager();
        initUI();
        // State is restored before initTabs so that the restored currentTab is the item initTabs
        // selects on the indicator.
        tryRestoreState(savedInstanceState);
        initTabs();
        showBottomMenu();
    }

    private void checkForPreviousCrash() {
        // The crash flag is cleared before the toast is shown, so the message appears only once
        // per recorded crash.
        boolean wasCrashed = preferenceManager.isAppWasCrashed();
        if (wasCrashed) {
            preferenceManager.setAppWasCrashed(false);
            Toast.makeText(activity, R.string.error_application_was_crashed, Toast.LENGTH_SHORT).show();
        }
    }

    protected void initUI() {
        // The quick-return view is the tab indicator itself.
        quickReturnView = getView().findViewById(R.id.indicator);
    }

    protected void initTabs() {
        adapter = new SearchPagerAdapter(getChildFragmentManager());
        pager = (ViewPager) getView().findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pageIndicator = (TabPageIndicator) getView().findViewById(R.id.indicator);
        pageIndicator.setViewPager(pager);
        // The listener goes on the indicator rather than the pager because setViewPager makes the
        // indicator the pager's page-change listener, and the indicator forwards those calls.
        pageIndicator.setOnPageChangeListener(pageChangedListener);
        pageIndicator.setCurrentItem(currentTab);
    }

    protected void initSearchCriteriasFragment() {
        // Looks in the activity's fragment manager, not the child manager, so a criteria fragment
        // kept across recreation is reused and only placed again when missing; the listener is
        // reattached in both cases.
        criteriasFragment = (SearchParamsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                "search_criterias_fragment");

        if (criteriasFragment == null) {
            criteriasFragment = createSearchParamsFragment();
            placeSearchCriteriasFragment();
        }

        criteriasFragment.setSearchActionsListener(this);
    }

    protected void placeSearchCriteriasFragment() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.right_drawer_container, criteriasFragment, "search_criterias_fragment").commit();
    }

    protected SearchParamsFragment createSearchParamsFragment() {
        return new SearchParamsFragment();
    }

    @Override
    protected void createOptionsMenu(Menu menu, MenuInflater inflater) {
        super.createOptionsMenu(menu, inflater);

        // Clearing first leaves only the search menu's items, whatever the base class inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    private ViewPager.OnPageChangeListener pageChangedListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            onPageChanged();
        }
    };

    protected void onPageChanged() {
        // The position is read back from the pager rather than taken from the callback argument.
        currentTab = pager.getCurrentItem();
        trackPageSelection();
        resetQuickReturnLayout();
    }

    public void resetQuickReturnLayout() {
        DatingApplication application = (DatingApplication) getActivity().getApplication();
        application.getEventBus().post(new BusEventResetQuickReturnView());
    }

    protected void trackPageSelection() {
        // The position is treated as a tab id; any other value records no tracking.
        switch (currentTab) {
            case SEARCH_LIST_TAB:
                application.getTrackingManager().trackPageView(GATracking.Pages.SEARCH_RESULT_LIST);
                trackSelectAction(GATracking.Label.LIST);
                break;
            case SEARCH_GRID_TAB:
                application.getTrackingManager().trackPageView(GATracking.Pages.SEARCH_RESULT_GRID);
                trackSelectAction(GATracking.Label.GRID);
                break;
            case SEARCH_MAP_TAB:
                application.getTrackingManager().trackPageView(GATracking.Pages.GEO_SEARCH_MAP);
                trackSelectAction(GATracking.Label.MAP);
                break;
        }
    }

    protected void trackSelectAction(GATracking.Label gaLabel) {
        application.getTrackingManager().trackEvent(GATracking.Category.SEARCH,
                GATracking.Action.SELECT, gaLabel);
    }

    @Override
    public void openRightMenu() {
        super.openRightMenu();
        application.getTrackingManager().trackPageView(GATracking.Pages.SEARCH_CRITERIAS);
        // Opening the criteria drawer cancels search requests in flight and turns off
        // gesture-drawer listening.
        application.getSearchManager().cancelSearchRequests();
        application.getEventBus().post(new BusEventChangeGestureDrawerListeningState(false));
    }

    protected List<User> getSearchResults() {
        return application.getSearchManager().getFoundUsers();
    }

    protected void tryRestoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_SEARCH_DATA)) {
                // Restored search data is also written back to the search preferences so the
                // stored criteria match it.
                searchData = savedInstanceState.getParcelable(EXTRA_SEARCH_DATA);
                preferenceManager.setSearchPreferences(searchData);
            }
            if (savedInstanceState.containsKey(EXTRA_CURRENT_TAB)) {
                currentTab = savedInstanceState.getInt(EXTRA_CURRENT_TAB);
            }
            if (savedInstanceState.containsKey(EXTRA_PARAMS_OPENED)) {
                openRightMenu();
            }
            // Cached results from the search manager are pushed into the tabs again after
            // recreation.
            restoreFragmentsData();
        } else if (getSearchResults().isEmpty() && application.getNetworkManager().isLoggedIn()) {
            // A local variable that shadows the field, so the field stays unset here; a new search
            // starts only when there are no cached results and the user is logged in.
            SearchData searchData = application.getPreferenceManager().getSearchPreferences();
            showActionBarProgress(true);
            application.getSearchManager().requestNewSearch(searchData);
        }
    }

    protected void restoreFragmentsData() {
        List<User> searchResults = getSearchResults();
        // A null or empty result list leaves the tab fragments untouched.
        if (searchResults == null || searchResults.isEmpty() || searchResults.size() <= 0) {
            return;
        }

        processUsersUpdate(searchResults);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Gesture and payment events are handled only while the fragment is resumed.
        application.getEventBus().unregister(this, BusEventGestureDetected.class, BusEventPaymentSuccess.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        isBackPressed = false;
        canUseCallback = true;

        application.getEventBus().register(this, BusEventGestureDetected.class, BusEventPaymentSuccess.class);

        // Reapplies the cached results on every resume, which covers results skipped while
        // canUseCallback was false.
        restoreFragmentsData();
        resetQuickReturnLayout();
        BottomMenuNavigation menu = getFragmentMediator().findBottomMenuNavigation();
        if (menu != null) {
            menu.updateCounters();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        showBottomMenu();

        application.getTrackingManager().trackPageView(GATracking.Pages.SEARCH);
        // Registered on start and removed in onStop together with the navigation event types.
        getApplication().getEventBus().register(this, BusEventLogout.class);
    }

    protected void showBottomMenu() {
        getFragmentMediator().showBottomMenuNavigation();
    }

    @Override
    public void onStop() {
        super.onStop();
        isProgressShown = false;
        eventBus.unregister(this, BusEventOpenSearch.class, BusEventOpenChat.class,
                BusEventOpenActivities.class, BusEventOpenFavorites.class, BusEventLogout.class);
    }

    // Same tag scheme FragmentPagerAdapter uses for its pages
    protected String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    protected RefreshableUserSearchFragment getListFragment() {
        String name = makeFragmentName(R.id.pager, SEARCH_LIST_TAB);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        // A new instance is returned but not added to any fragment manager here; the pager adds it
        // only when it is returned from getItem.
        if (fragment == null) {
            fragment = (Fragment) createListFragment();
        }
        return (RefreshableUserSearchFragment) fragment;
    }

    protected RefreshableUserSearchFragment createListFragment() {
        // API level 12 and above gets SearchResultListFragment; older versions get the API8
        // variant.
        return Build.VERSION.SDK_INT >= 12 ? new SearchResultListFragment() : new SearchResultListFragmentAPI8();
    }

    protected RefreshableUserSearchFragment getGridFragment() {
        String name = makeFragmentName(R.id.pager, SEARCH_GRID_TAB);
        return getGridFragment(name);
    }

    protected RefreshableUserSearchFragment getGridFragment(String name) {
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment == null) {
            fragment = createGridFragment();
        }
        return (RefreshableUserSearchFragment) fragment;
    }

    protected SearchResultGridFragment createGridFragment() {
        return new SearchResultGridFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item toggles the criteria drawer, then the item is still passed to the base
        // class.
        if (isSearchParamsOpened()) {
            closeRightMenu();
        } else {
            openRightMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean isSearchParamsOpened() {
        return isRightMenuOpened();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        MainActivity mainActivity = (MainActivity) getActivity();
        // State is saved only when this fragment is the activity's current content fragment;
        // otherwise the Bundle gets nothing from this class.
        if (mainActivity.getCurrentContentFragment().equals(this)) {
            canUseCallback = false;
            if (searchData != null) {
                outState.putParcelable(EXTRA_SEARCH_DATA, searchData);
            }
            outState.putInt(EXTRA_CURRENT_TAB, currentTab);
            if (isSearchParamsOpened()) {
                outState.putBoolean(EXTRA_PARAMS_OPENED, true);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackPressed() {
        // Order of handling: an open drawer is closed; on the map tab the map may refocus its last
        // search; otherwise the first press shows a toast and arms isBackPressed, and the second
        // press removes this fragment from the back stack, moves the task to back and returns
        // false.
        boolean result = true;
        boolean backPressProcessed;

        if (isSearchParamsOpened()) {
            closeRightMenu();
            backPressProcessed = true;
        } else if (currentTab == SEARCH_MAP_TAB) {
            backPressProcessed = processBackPressByMapFragment();
        } else {
            backPressProcessed = false;
        }

        if (!backPressProcessed) {
            if (isBackPressed) {
                removeCurrentFragmentFromBackStack();
                activity.moveTaskToBack(true);
            } else {
                Toast.makeText(activity.getApplicationContext(), String.format(getString(R.string.tap_to_exit), getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
                isBackPressed = true;
                backPressProcessed = true;
            }

            result = backPressProcessed;
        }

        return result;
    }

    protected boolean processBackPressByMapFragment() {
        boolean processed = false;
        // The cast relies on the map tab holding a GeoSearchMapFragment, which is what
        // getMapFragment creates by default.
        GeoSearchMapFragment mapFragment = (GeoSearchMapFragment) getMapFragment();

        if (mapFragment.canFocusLastSearch()) {
            mapFragment.focusLastSearch();
            processed = true;
        }
        return processed;
    }

    @Override
    public void onSearchClick(SearchData searchData) {
        // The criteria are kept in the field so onSaveInstanceState can save them; the current tab
        // also jumps to its top and the keyboard is hidden.
        this.searchData = searchData;
        setProgressVisibility(true);
        startSearch(searchData);
        drawerLayout.closeDrawers();
        fastScrollToTop();
        application.getFragmentMediator().hideKeyboard();
    }

    protected void startSearch(SearchData searchData) {
        application.getSearchManager().requestNewSearch(searchData);
    }

    public void loadNextPage() {
        setProgressVisibility(true);
        // A non-empty payment action from the search manager shows the payment banner instead of
        // loading, and also stops further page loads; the progress switched on above is switched
        // off again in that branch.
        String searchPaymentAction = application.getSearchManager().getSearchPaymentAction();
        if (!TextUtils.isEmpty(searchPaymentAction)) {
            beforePaymentPageShow();
            application.getDialogHelper().showSearchPaymentBanner(searchPaymentAction);
            hideActionBarProgress();
        } else {
            application.getSearchManager().loadNextPage();
        }
    }

    private void beforePaymentPageShow() {
        setProgressVisibility(false);
        application.getSearchManager().setLoadNextPageAvailable(false);
    }

    @Override
    public List<User> onListInitialization() {
        return getSearchResults();
    }

    @Override
    public void onListItemClicked(User item) {
        getFragmentMediator().showUserProfile(item);
    }

    @Override
    public void onListEnded() {
        // More pages are requested only when the search manager reports that a new request was
        // sent.
        if (application.getSearchManager().isNewRequestSent()) {
            loadNextPage();
        }
    }

    protected void setProgressVisibility(boolean isShown) {
        if (isShown) {
            showActionBarProgress(true);
        } else {
            hideActionBarProgress();
        }

        // The loading state goes to all three tab fragments, not only the visible one.
        getListFragment().setLoadingState(isShown);
        getGridFragment().setLoadingState(isShown);
        getMapFragment().setLoadingState(isShown);
    }

    @Override
    public final void onEvent(final BusEventSideMenuStateChanged event) {
        super.onEvent(event);
        sideMenuStateChanged(event);
    }

    protected void sideMenuStateChanged(BusEventSideMenuStateChanged event) {
        // Events without a side view are ignored; an open side menu hides the bottom menu, and a
        // closed one shows it again.
        if (event.getSideView() != null) {
            if (event.hasOpenedMenu()) {
                getFragmentMediator().hideBottomMenu();
            } else {
                getFragmentMediator().showBottomMenu();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        application.getEventBus().unregister(this);
        if (getFragmentMediator() != null) {
            getFragmentMediator().showBottomMenu();
        }
    }

    public void onEvent(BusEventUsersSearchType event) {
        // Progress is hidden for every result event, but the drawer is closed and the tabs are
        // updated only while canUseCallback is true.
        setProgressVisibility(false);
        if (canUseCallback) {
            if (isSearchParamsOpened()) {
                closeRightMenu();
            }

            processUsersUpdate(getSearchResults());
        }
    }

    protected void processUsersUpdate(List<User> newUsers) {
        // List and grid get the search manager's full found-users list, while the map gets
        // getLastFoundUsers; the action-bar click handler is then set again.
        getGridFragment().setData(newUsers);
        getListFragment().setData(newUsers);
        getMapFragment().setData(application.getSearchManager().getLastFoundUsers());

        setActionBarClickAction();
    }

    /**
     * Maps a pager position to a tab id through getPageIndexesArray; a position past the array's
     * end, or an id not in the switch, returns null.
     */
    protected RefreshableUserSearchFragment getFragmentForPosition(int position) {
        RefreshableUserSearchFragment fragment = null;
        int[] pageIndexes = getPageIndexesArray();

        if (position < pageIndexes.length) {
            int pageIndex = pageIndexes[position];
            switch (pageIndex) {
                case SEARCH_LIST_TAB:
                    fragment = getListFragment();
                    break;
                case SEARCH_GRID_TAB:
                    fragment = getGridFragment();
                    break;
                case SEARCH_MAP_TAB:
                    fragment = getMapFragment();
                    break;
            }
        }

        return fragment;
    }

    protected RefreshableUserSearchFragment getMapFragment() {
        String name = makeFragmentName(R.id.pager, SEARCH_MAP_TAB);
        return getMapFragment(name);
    }

    protected RefreshableUserSearchFragment getMapFragment(String name) {
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment == null) {
            fragment = GeoSearchMapFragment.newInstance();
        }
        return (RefreshableUserSearchFragment) fragment;
    }

    class SearchPagerAdapter extends FragmentPagerAdapter {
        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            RefreshableUserSearchFragment fragment = getFragmentForPosition(position);
            // Each page the pager creates is given the current results right away.
            fragment.setData(getSearchResults());
            return (Fragment) fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the titles array, e.g. position 4 with 3 titles
            // gives title 1; the title is upper-cased.
            return getString(getPageTitlesArray()[position % getPageTitlesArray().length]).toUpperCase();
        }

        @Override
        public int getCount() {
            return getPageTitlesArray().length;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
            //ignore
        }
    }

    @Override
    public String getTagForFragment() {
        return TAG;
    }

    @Override
    protected void initRightMenu() {
        super.initRightMenu();
        // The right drawer's contents are the criteria fragment, found or created after the base
        // setup.
        initSearchCriteriasFragment();
    }

    @Override
    public boolean hasRightDrawerMenu() {
        return true;
    }

    protected void setActionBarClickAction() {
        // Clicking the custom action-bar layout scrolls the current tab to its top; a missing
        // custom view or layout is skipped.
        View customView = ((BaseActivity) getActivity()).getSupportActionBar().getCustomView();
        if (customView != null) {
            View clickableLayout = customView.findViewById(R.id.action_bar_layout);
            if (clickableLayout != null) {
                clickableLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smoothScrollToTop();
                    }
                });
            }
        }
    }

    protected void fastScrollToTop() {
        // Jumps at once, unlike smoothScrollToTop's animated scroll; both reset the quick-return
        // view afterwards.
        RefreshableUserSearchFragment fragment = getFragmentForPosition(currentTab);
        fragment.fastScrollToTop();
        resetQuickReturnLayout();
    }

    protected void smoothScrollToTop() {
        RefreshableUserSearchFragment fragment = getFragmentForPosition(currentTab);
        fragment.smoothScrollToTop();
        resetQuickReturnLayout();
    }

    @Override
    public String getTitle() {
        return getString(R.string.side_navigation_home);
    }

    public void onEvent(BusEventGestureDetected event) {
        switch (event.getType()) {
            case RIGHT:
                // A right gesture opens the left menu only on the list tab; other gesture types
                // are ignored.
                if (currentTab == SEARCH_LIST_TAB) {
                    openLeftMenu();
                }
                break;
            default:
                break;
        }
    }

    public void onEvent(BusEventPaymentSuccess event) {
        // After a payment, the grid and list tabs refresh; the map tab does not.
        getGridFragment().refresh();
        getListFragment().refresh();
    }

    public void onEvent(BusEventLogout event) {
        // Logout clears all three tabs by passing an empty list.
        processUsersUpdate(Collections.<User>emptyList());
    }

    @Override
    public void onEvent(BusEventLogin event) {
        super.onEvent(event);
        // Login runs a new search with the stored criteria through the same path as a
        // search-button click.
        onSearchClick(application.getPreferenceManager().getSearchPreferences());
    }

    protected SearchParamsFragment getSearchParamsFragment() {
        return criteriasFragment;
    }
}
