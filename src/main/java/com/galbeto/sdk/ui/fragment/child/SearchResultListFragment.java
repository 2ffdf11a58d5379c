/*
 * Shows search results in a sticky-header list, with a blank header row under the overlaid
 * indicator and a payment banner as footer, and asks the parent fragment for more results when the
 * end scrolls into view. onActivityCreated works in a fixed order: restore items and position,
 * build the footer banner, give the items to the image preloader, then build the views and
 * adapter. The adapter and the preloader share the items list, so setData changes that list in
 * place rather than replacing it. The first visible position is saved on every scroll and on each
 * user click, kept in the instance state, and selected again when the list is set up.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.listener.UserClickListener;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.ui.ListCallback;
import com.galbeto.sdk.ui.adapter.BanneredStickyUserListAdapter;
import com.galbeto.sdk.ui.adapter.StickySearchListAdapter;
import com.galbeto.sdk.ui.fragment.BaseFragment;
import com.galbeto.sdk.ui.fragment.RefreshableUserSearchFragment;
import com.galbeto.sdk.ui.widget.LoadingView;
import com.galbeto.sdk.ui.widget.banner.SearchPaymentBanner;
import com.galbeto.sdk.ui.widget.quickreturn.QuickReturnStickyListView;
import com.galbeto.sdk.util.Debug;
import com.galbeto.sdk.util.images.SearchImagePreloader;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SearchResultListFragment extends Fragment implements AbsListView.OnScrollListener, RefreshableUserSearchFragment<User> {

    protected final String TAG = SearchResultListFragment.class.getSimpleName();
    private final String EXTRAS_LAST_CLICKED_POSITION = "scroll_state_y";
    private final String EXTRAS_ITEMS = "items";

    protected DatingApplication application;

    /**
     * Shared by reference with the adapter and the preloader; restoreState may replace it with the
     * saved list, which is why setup hands the list out only after restoring.
     */
    protected ArrayList<User> items = new ArrayList<User>();

    protected QuickReturnStickyListView listView;
    protected View quickReturnView;
    protected View noMatchesView;
    protected LoadingView loadingView;

    protected SearchPaymentBanner footerPaymentBanner;

    protected StickySearchListAdapter adapter;

    private ListCallback<User> listCallback;

    private SearchImagePreloader searchImagePreloader;

    /**
     * An adapter position that counts the header row and any banners; initListView selects it
     * again with setSelection.
     */
    protected int savedListPosition = 0;
    protected ListView getListView(){
        return listView.getWrappedList();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        application = (DatingApplication)getActivity().getApplication();
        // Created once per fragment instance; onActivityCreated later gives it the items.
        if (searchImagePreloader==null){
            searchImagePreloader = new SearchImagePreloader();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_results_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The parent fragment must implement ListCallback or this cast fails; onScroll calls it to
        // load the next page.
        this.listCallback = (ListCallback)getParentFragment();
        application = (DatingApplication)getActivity().getApplication();

        // Restoring must come first because it may swap in the saved items list, which the
        // preloader and adapter must then see.
        restoreState(savedInstanceState);
        // The footer banner has to exist before initUI, because initListView adds it to a fresh
        // list as its footer.
        initFooterPaymentBanner();

        searchImagePreloader.setUsers(items);

        initUI();
    }

    private void initFooterPaymentBanner() {
        // The banner is built and its height listener registered only once per instance; onDetach
        // removes the listener.
        if (footerPaymentBanner == null)
        {
            footerPaymentBanner = getFooterView();
            footerPaymentBanner.setFooterViewEnabled(true);
            application.getFragmentMediator().addBottomMenuHeightChangedListener(layoutListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        searchImagePreloader.stopAllPreloads();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        application.getFragmentMediator().removeBottomMenuHeightChangedListener(layoutListener);

    }

    private FragmentMediator.BottomMenuHeightChangeListener layoutListener =new FragmentMediator.BottomMenuHeightChangeListener() {

        @Override
        public void OnHeightChanged(int bottomMenuHeight) {
            // Bottom menu height changes that arrive while the fragment is not added are ignored;
            // otherwise the footer banner is laid out again and the list redrawn.
            if (SearchResultListFragment.this.isAdded()) {
                refreshFooterBannerHeight();
                refresh();
            }
        }
    };

    private void refreshFooterBannerHeight() {
        footerPaymentBanner.requestLayout();
    }



    protected int getQuickReturnHeight() {
        quickReturnView.measure(View.MeasureSpec.makeMeasureSpec(getResources()
                        .getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return quickReturnView.getMeasuredHeight();
    }

    protected View getHeaderView(){
        View header = new View(getActivity());
        // A zero-width spacer as tall as the indicator, so at the top of the list the first result
        // row is not hidden under the overlaid indicator.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, getQuickReturnHeight());
        header.setLayoutParams(params);
        return header;
    }

    protected SearchPaymentBanner getFooterView(){
        String bannerText = getString(R.string.payment_banner_search_text);
        // Assigns the field as well as returning the banner, so refreshFooterBannerHeight and
        // refresh below act on this new banner.
        footerPaymentBanner = new SearchPaymentBanner(application,bannerText);
        refreshFooterBannerHeight();
        footerPaymentBanner.refresh();
        return footerPaymentBanner;
    }

    protected void initQuickReturnView(){
        quickReturnView = getActivity().findViewById(R.id.indicator);
    }

    protected void initUI(){
        // The indicator must be found before initListView, because the header built there is sized
        // by measuring it.
        initQuickReturnView();
        loadingView = (LoadingView)getView().findViewById(R.id.loading_view);

        initListView();
        initNoMatchesView();
    }


    protected void initNoMatchesView(){
        noMatchesView = getView().findViewById(R.id.search_no_matches);
    }

    protected void saveLastListPosition(){
        savedListPosition = listView.getWrappedList().getFirstVisiblePosition();
    }

    protected void initListView(){
        listView = (QuickReturnStickyListView) getView().findViewById(android.R.id.list);
        listView.setOnScrollListener(this);
        listView.setDividerHeight((int)getActivity().getResources().getDimension(R.dimen.Search_List_Divider_Height));

        // A freshly inflated list has no adapter yet, so the header and footer are added once per
        // view and before setAdapter.
        if (listView.getAdapter() == null){
            if (isQuickReturnEnabled()) {
                listView.addHeaderView(getHeaderView());
            }
            listView.addFooterView(footerPaymentBanner);
        }
        listView.setQuickReturnView(quickReturnView);
        listView.setQuickReturnEnabled(isQuickReturnEnabled());

        // The adapter outlives the view. It is built on the first setup and wrapped in the banner
        // adapter when the search placement exists. Later setups only give it the current items,
        // which restoreState may have replaced.
        if (adapter == null){
            adapter = (StickySearchListAdapter)createAdapter();
            if (application.getRemarketingManager().isBannerPlacementPresent(RemarketingManager.RemarketingPlacement.SEARCH)){
                adapter = createBanneredAdapter();
            }
        }else{
            adapter.setUsers(items);
            adapter.notifyDataSetChanged();
        }

        if (adapter instanceof BanneredStickyUserListAdapter){
            // The saved position already counts the inserted banners, so it is selected as is.
            ((BanneredStickyUserListAdapter) adapter).updateBanners();
        }

        listView.setAdapter(adapter);

        // Selects the row last saved by scrolling, by a click or from the instance state.
        listView.setSelection(savedListPosition);

    }

    /**
     * Subclasses may override this to turn off the header spacer and the quick-return behaviour.
     */
    protected boolean isQuickReturnEnabled() {
        return true;
    }

    protected BanneredStickyUserListAdapter createBanneredAdapter() {
        // Wraps the current plain adapter, so createAdapter must already have set the field.
        return new BanneredStickyUserListAdapter(getActivity(),adapter, RemarketingManager.RemarketingPlacement.SEARCH);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(EXTRAS_ITEMS, items);
        outState.putInt(EXTRAS_LAST_CLICKED_POSITION, savedListPosition);
        super.onSaveInstanceState(outState);
    }

    protected void restoreState(Bundle savedState){
        if (savedState!=null)
        {
            if (savedState.containsKey(EXTRAS_ITEMS))
            {
                // Replaces the list object itself, so an existing adapter still holds the old list
                // until initListView resets its users.
                items = savedState.getParcelableArrayList(EXTRAS_ITEMS);
            }
            if (savedState.containsKey(EXTRAS_LAST_CLICKED_POSITION))
            {
                savedListPosition = savedState.getInt(EXTRAS_LAST_CLICKED_POSITION);
                savedState.clear();
            }
        }else if (items.isEmpty()){
            // With no saved state and no items yet, the list starts from the users the search
            // manager has already found.
            items.addAll(application.getSearchManager().getFoundUsers());
        }
    }

    @Override
    public void setData(List<User> newData) {
        // Copies into the existing list instead of replacing it, so the adapter and preloader keep
        // pointing at the same data.
        if (items != null) {
            items.clear();
            items.addAll(newData);
        }
        // Passing false lets the no-matches view follow emptiness, so it shows when newData is
        // empty.
        setNoMatchesViewVisible(false);
        if (this.isAdded()){
            refresh();
        }

    }

    @Override
    public void refresh() {
        refreshViewsVisibility();
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }

        if (footerPaymentBanner!=null){
            // The footer banner is hidden while there are no results.
            footerPaymentBanner.setVisibility(items.isEmpty()?View.GONE:View.VISIBLE);
            footerPaymentBanner.refresh();
        }
    }

    private boolean isFooterBannerAvailable() {
        return footerPaymentBanner!=null?footerPaymentBanner.isFooterBannerVisible():false;
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // No further page is requested when the search manager has none left or the footer banner
        // is visible.
        boolean isFurtherSearchEnabled = application.getSearchManager().canLoadNextPage() && !isFooterBannerAvailable();

        if (isFurtherSearchEnabled){
            // For example, 25 rows with first 18 and 7 visible gives 25 - 18 = 7, which is not
            // above 7, so the next page is requested; requiring total above 1 keeps a list of one
            // row from asking.
            boolean isTimeForNextSearch = (total - first)>visible ? false : true;
            if (isTimeForNextSearch && total>1){
                listCallback.onListEnded();
            }
        }
        // Saving on every scroll keeps savedListPosition current for onSaveInstanceState and for
        // the next initListView.
        saveLastListPosition();
        searchImagePreloader.onScroll(first, first+visible);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    protected void refreshViewsVisibility() {
        if (items!=null && footerPaymentBanner!=null){
            footerPaymentBanner.refresh();
        }
    }

    protected void setNoMatchesViewVisible(boolean isLoading) {
        if (noMatchesView!=null)
        {
            // Here the flag means loading: while loading the view is hidden, and otherwise it
            // shows exactly when there are no items.
            if (isLoading){
                noMatchesView.setVisibility(View.GONE);
            }else{
                noMatchesView.setVisibility(items.isEmpty()?View.VISIBLE:View.GONE);
            }
        }
    }

    protected StickyListHeadersAdapter createAdapter(){
        Debug.logD(TAG, "Items=" + items);
        // Assigns the field as well as returning it; createBanneredAdapter relies on the field to
        // wrap it.
        adapter = new StickySearchListAdapter(getActivity(), items);
        adapter.setUserClickListener(userClickListener);
        return adapter;
    }


    protected UserClickListener userClickListener = new UserClickListener() {
        @Override
        public void onUserClick(User user) {
            application.getTrackingManager().trackEvent(GATracking.Category.SEARCH_LIST, GATracking.Action.CLICK, GATracking.Label.USER);
            // Inserted banners and the header count are added so the same row is selected on
            // return. For example, user index 5 with one header and no banners gives 6.
            int position = items.indexOf(user);
            if (adapter instanceof BanneredStickyUserListAdapter){
                position = ((BanneredStickyUserListAdapter)adapter).getItemPositionByUserPosition(position);
            }
            savedListPosition = position + getListView().getHeaderViewsCount();
            // The parent must be a BaseFragment or this cast fails; its mediator opens the
            // profile.
            BaseFragment parent = (BaseFragment)getParentFragment();
            FragmentMediator mediator = parent.getFragmentMediator();
            mediator.showUserProfile(user);
        }
    };

    @Override
    public void setLoadingState(boolean isLoading) {
        if (loadingView!=null){
            loadingView.setLoadingState(isLoading);
            // The loading view shows only while loading with no results yet, so loading more under
            // existing results keeps it hidden.
            loadingView.setVisibility(isLoading && items.isEmpty()?View.VISIBLE:View.GONE);
        }
        setNoMatchesViewVisible(isLoading);
    }

    @Override
    public void fastScrollToTop() {
        // Both scroll-to-top methods need the list and a non-empty adapter; this one jumps, while
        // smoothScrollToTop animates.
        if (listView!=null && !adapter.isEmpty()){
            listView.setSelection(0);
        }
    }

    @Override
    public void smoothScrollToTop() {
        if (listView!=null && !adapter.isEmpty()){
            listView.smoothScrollToPosition(0);
        }
    }


}
