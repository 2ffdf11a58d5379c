package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventUsersSearchType;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.SearchData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.ListCallback;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.fragment.child.GeoSearchMapFragment;
import com.galbeto.sdk.ui.fragment.child.SearchParamsFragment;

import java.util.List;

/**
 * Shows found users on a map, with the search parameters in the right drawer.
 */
public class NearMeFragment extends BaseContentFragment implements ListCallback<User>,
        SearchFragmentActions {

    public static String TAG = NearMeFragment.class.getSimpleName();
    private final String EXTRA_SEARCH_DATA = "search_data";
    private final String EXTRA_PARAMS_OPENED = "params_opened";

    private SearchData searchData;
    private GeoSearchMapFragment mapFragment;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // Set before super so the options menu is requested for this fragment.
        setHasOptionsMenu(true);
        super.onActivityCreated(savedInstanceState);

        injectViewById(R.layout.fragment_near_me);

        initMapFragment();
        initSearchParamsFragment();
        tryRestoreState(savedInstanceState);

        showBottomMenu();
    }

    private void showBottomMenu() {
        getFragmentMediator().showBottomMenuNavigation();
    }

    private void initSearchParamsFragment() {
        // The params fragment is looked up by tag so a recreated screen reuses it. The listener is
        // set on every call, including on an instance found by tag.
        SearchParamsFragment criteriasFragment = (SearchParamsFragment) fragmentManager.findFragmentByTag("search_criterias_fragment");
        if (criteriasFragment == null) {
            criteriasFragment = new SearchParamsFragment();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.right_drawer_container,
                    criteriasFragment, "search_criterias_fragment").commit();
        }
        criteriasFragment.setSearchActionsListener(this);
    }

    private void initMapFragment() {
        // An existing map fragment is reused by tag, but the replace is committed in either case.
        mapFragment = (GeoSearchMapFragment) fragmentManager.findFragmentByTag(GeoSearchMapFragment.TAG);
        if (mapFragment == null) {
            mapFragment = GeoSearchMapFragment.newInstance();
        }
        fragmentManager.beginTransaction()
                .replace(R.id.map_container, mapFragment, GeoSearchMapFragment.TAG)
                .commit();
    }

    /**
     * On restore, the saved search data is written back to the preferences, and the drawer is
     * reopened if it was open. On first creation, a new search runs with the stored preferences
     * only when no users are cached; otherwise the cached users go on the map.
     */
    private void tryRestoreState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_SEARCH_DATA)) {
                searchData = savedInstanceState.getParcelable(EXTRA_SEARCH_DATA);
                preferenceManager.setSearchPreferences(searchData);
            }
            if (savedInstanceState.containsKey(EXTRA_PARAMS_OPENED)) {
                openRightMenu();
            }
        } else {
            if(getApplication().getSearchManager().getFoundUsers().isEmpty()) {
                SearchData searchData = getApplication().getPreferenceManager().getSearchPreferences();
                showActionBarProgress(true);
                getApplication().getSearchManager().requestNewSearch(searchData);
            }else{
                updateMapUsers();
            }

        }
    }

    @Override
    public List<User> onListInitialization() {
        return getApplication().getSearchManager().getFoundUsers();
    }

    @Override
    public void onListItemClicked(final User item) {
        getFragmentMediator().showUserProfile(item);
    }

    @Override
    public void onListEnded() {
        // The next page is requested only after a new search request has been sent.
        if(getApplication().getSearchManager().isNewRequestSent()){
            loadNextPage();
        }
    }

    @Override
    protected void createOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.createOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
    }

    /**
     * Every menu item toggles the right drawer.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (isRightMenuOpened()) {
            closeRightMenu();
        } else {
            openRightMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean hasRightDrawerMenu() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        getApplication().getEventBus().register(this, BusEventUsersSearchType.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        getApplication().getEventBus().unregister(this);
    }

    public void onEvent(BusEventUsersSearchType event) {
        updateMapUsers();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        MainActivity mainActivity = (MainActivity) getActivity();
        // State is saved only while this is the activity's current content fragment.
        if (equals(mainActivity.getCurrentContentFragment())) {
            if (searchData != null) {
                outState.putParcelable(EXTRA_SEARCH_DATA, searchData);
            }
            if (isRightMenuOpened()) {
                outState.putBoolean(EXTRA_PARAMS_OPENED, true);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getTitle() {
        return getApplication().getString(R.string.side_navigation_near_me);
    }

    @Override
    public void onSearchClick(SearchData searchData) {
        // Kept so onSaveInstanceState can store the last search.
        this.searchData = searchData;
        setProgressVisibility(true);
        getApplication().getSearchManager().requestNewSearch(searchData);
        drawerLayout.closeDrawers();
        getApplication().getFragmentMediator().hideKeyboard();
    }

    private void updateMapUsers() {
        mapFragment.setData(getApplication().getSearchManager().getFoundUsers());
    }

    /**
     * Progress is shown in both the action bar and the map's loading state.
     */
    private void setProgressVisibility(boolean status) {
        if(status){
            showActionBarProgress(true);
        }else{
            hideActionBarProgress();
        }
        mapFragment.setLoadingState(status);
    }

    /**
     * Shows progress if another page can be loaded, then tries to load the next page.
     */
    private void loadNextPage() {
        // Progress appears only if another page can be loaded. The load attempt itself runs either
        // way.
        boolean loadNextPagePossible = getApplication().getSearchManager().canLoadNextPage();
        setProgressVisibility(loadNextPagePossible);
        tryLoadNextPage();
    }

    /**
     * Shows the search payment banner if a payment action is set, otherwise loads the next page.
     */
    private void tryLoadNextPage() {
        String searchPaymentAction = getApplication().getSearchManager().getSearchPaymentAction();
        // A non-empty payment action ends paging: the payment banner is shown instead of the next
        // page.
        if (!TextUtils.isEmpty(searchPaymentAction)) {
            beforePaymentPageShow();
            getApplication().getDialogHelper().showSearchPaymentBanner(searchPaymentAction);
            hideActionBarProgress();
        } else {
            getApplication().getSearchManager().loadNextPage();
        }
    }

    /**
     * Stops paging and tracks the payment page opening before it is shown.
     */
    private void beforePaymentPageShow() {
        setProgressVisibility(false);
        // Stops further next-page loads until something re-enables them.
        getApplication().getSearchManager().setLoadNextPageAvailable(false);
        getApplication().getTrackingManager().trackEvent(GATracking.Category.PAYMENT,
                GATracking.Action.OPEN,
                GATracking.Label.FROM_NEAR_ME);
    }

}
