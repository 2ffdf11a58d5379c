/*
 * Shows search results as a scrolling photo grid under an overlaid indicator view, and asks the
 * parent fragment for more results as the end of the grid comes into view. onAttach takes the
 * parent fragment as the list callback. initGridView wires up the quick-return indicator, the
 * scroll listener and an image preloader that shares the items list. Each scroll feeds both the
 * next-page check and the preloader. Logout events arrive only between onStart and onStop and
 * empty the items. setLoadingState, setData and setNoMatchesViewVisible keep the loading and
 * no-matches views in step with the data.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.manager.SearchManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.ListCallback;
import com.galbeto.sdk.ui.adapter.SearchResultsGridAdapter;
import com.galbeto.sdk.ui.fragment.BaseUserGridFragment;
import com.galbeto.sdk.ui.fragment.RefreshableUserSearchFragment;
import com.galbeto.sdk.ui.widget.LoadingView;
import com.galbeto.sdk.ui.widget.quickreturn.QuickReturnGridView;
import com.galbeto.sdk.util.Utils;
import com.galbeto.sdk.util.images.SearchImagePreloader;

import java.util.ArrayList;
import java.util.List;

public class SearchResultGridFragment extends BaseUserGridFragment implements AbsListView.OnScrollListener, RefreshableUserSearchFragment<User> {

    private final String EXTRAS_ITEMS = "items";
    protected QuickReturnGridView qrGrid;
    protected LoadingView loadingView;
    private ListCallback<User> listCallback;
    private SearchManager searchManager;

    private SearchImagePreloader searchImagePreloader;
    private View quickReturnView;
    /**
     * Rows ahead of the visible area whose images are preloaded; initGridView multiplies it by the
     * column count, so 3 columns give a preload offset of 9 items.
     */
    private final int ROWS_COUNT_FOR_IMAGES_PRELOAD = 3;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment must implement ListCallback or this cast fails; onScroll later calls
        // it when the end of the grid is reached.
        this.listCallback = getListCallback();
        searchManager = application.getSearchManager();
    }

    protected ListCallback<User> getListCallback(){
        return (ListCallback) getParentFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so a logout reaches onEvent only then; onStop undoes the
        // registration.
        application.getEventBus().register(this, BusEventLogout.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getEventBus().unregister(this);
        searchImagePreloader.stopAllPreloads();
    }

    /**
     * Empties the items list and redraws, so no results from the logged-out session stay on
     * screen.
     */
    public void onEvent(BusEventLogout event) {
        clearData();
    }

    private void clearData() {
        items.clear();
        refresh();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result_grid, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        application.getResourceManager().clearDisplayedImagesList();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The saved items come back in onActivityCreated through restoreState, which hands them to
        // setData.
        outState.putParcelableArrayList(EXTRAS_ITEMS, items);
        super.onSaveInstanceState(outState);
    }

    protected void restoreState(Bundle savedState){
        if (savedState!=null)
        {
            if (savedState.containsKey(EXTRAS_ITEMS))
            {
                ArrayList<User> savedItems = savedState.getParcelableArrayList(EXTRAS_ITEMS);
                setData(savedItems);
            }
        }
    }

    @Override
    protected void onUserClick(User user) {
        super.onUserClick(user);
        application.getTrackingManager().trackEvent(GATracking.Category.SEARCH_GRID, GATracking.Action.CLICK, GATracking.Label.USER);
    }

    @Override
    protected GridView getGridView() {
        return (GridView)getView().findViewById(R.id.search_results_grid);
    }

    @Override
    protected void refreshGridViewPadding() {
        super.refreshGridViewPadding();
        int padding = getResources().getDimensionPixelSize(R.dimen.Grid_PhotoSection_Padding);
        // The top padding adds the measured indicator height so the first row starts below the
        // overlaid indicator; for example, 8 px padding with a 48 px indicator gives 56 px.
        gridView.setPadding(padding,getQuickReturnHeight()+ padding, padding, getBottomPadding());
    }

    @Override
    protected void initUI() {
        super.initUI();
        loadingView = (LoadingView)getView().findViewById(R.id.loading_view);
        setLoadingViewVisible(items.isEmpty());
    }

    @Override
    protected void initGridView() {
        super.initGridView();
            // The preloader is built once per fragment instance, but every grid setup points it at
            // the current items list.
            if (searchImagePreloader==null)
            {
                searchImagePreloader = new SearchImagePreloader();
                searchImagePreloader.setStartPreloadOffset(columnCount * ROWS_COUNT_FOR_IMAGES_PRELOAD);
            }
            searchImagePreloader.setUsers(items);

        // The indicator belongs to the activity layout, not to this fragment's view, and it is
        // only assigned here, so getQuickReturnHeight and getRowHeight need initGridView to have
        // run first.
        quickReturnView = getActivity().findViewById(R.id.indicator);
        qrGrid = (QuickReturnGridView) gridView;
        qrGrid.setQuickReturnView(quickReturnView);
        qrGrid.setOnScrollListener(this);
        qrGrid.setBackgroundColor(getResources().getColor(R.color.Search_Background_Color));

    }

    /**
     * Uses integer division of the screen width by the column count, plus the indicator height; a
     * 1080 px screen with 3 columns and a 48 px indicator gives 360 + 48 = 408.
     */
    protected int getRowHeight() {
        return Utils.getScreenWidth(getActivity())/columnCount + getQuickReturnHeight();
    }


    /**
     * Measures the indicator at the full display width with unbounded height, so its natural
     * height is known even before it has been laid out.
     */
    protected int getQuickReturnHeight() {
        quickReturnView.measure(View.MeasureSpec.makeMeasureSpec(getResources()
        .getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return quickReturnView.getMeasuredHeight();
    }



    @Override
    protected SearchResultsGridAdapter getAdapter() {
        return new SearchResultsGridAdapter(getActivity(),items,columnCount);
    }



    @Override
    public void setData(List<User> users) {
        super.setData(users);
        // An empty result asks for the no-matches view, unless setNoMatchesViewVisible finds the
        // loading view still in its loading state.
        setNoMatchesViewVisible(users.isEmpty());
        if (this.isAdded() && qrGrid!=null){
            qrGrid.notifyDataSetChanged();
        }
    }

    @Override
    public void refresh(){
        // Does nothing while the fragment is not added, so at that time only the items list
        // changes.
        if (this.isAdded()) {
            super.refresh();
            if (qrGrid!=null){
                qrGrid.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void refreshViewsVisibility() {
        if (items!=null){
            super.refreshViewsVisibility();
        }
    }

    /**
     * The loading view enters its loading state only when loading with no items yet, so loading
     * more pages under existing results leaves it off; starting to load also hides no-matches.
     */
    private void setLoadingViewVisible(boolean isLoading){
        if (loadingView!=null){
            loadingView.setLoadingState(items.isEmpty() && isLoading);
        }
        if (isLoading){
            setNoMatchesViewVisible(false);
        }
    }

    @Override
    protected void setNoMatchesViewVisible(boolean isLoading) {
        if (loadingView!=null && loadingView.isLoadingState()){
            isLoading = false;
        }
        super.setNoMatchesViewVisible(isLoading);
        if (isLoading && loadingView!=null){
            loadingView.setLoadingState(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {

        // No further page is requested when the search manager has none left or the adapter shows
        // its footer banner.
        boolean isFurtherSearchEnabled = searchManager.canLoadNextPage() && !isFooterBannerAvailable();

        if (isFurtherSearchEnabled){
            // Becomes true once the last item is in the visible range: with 30 items, first 21 and
            // 9 visible, 30 - 21 = 9 is not above 9, so the parent is asked for the next page.
            boolean isTimeForNextSearch = (total - first)>visible ? false : true;
            if (isTimeForNextSearch){
                listCallback.onListEnded();
            }
        }
        // Reports the visible range, first to first plus visible, to the preloader on every
        // scroll, whether or not paging is enabled.
        searchImagePreloader.onScroll(first, first + visible);
    }

    private boolean isFooterBannerAvailable() {
        // The adapter must be the SearchResultsGridAdapter built by getAdapter; a subclass that
        // returns another adapter type would fail this cast.
        return ((SearchResultsGridAdapter)adapter).isFooterBannerAvailable();
    }

    @Override
    public void setLoadingState(boolean isLoading) {
        // Loading sets the wait text, and finishing with items hides no-matches; in both cases
        // setLoadingViewVisible then updates the loading view.
        if (isLoading){
            if (loadingView!=null){
                loadingView.setText(R.string.loading_wait);
            }
        }else if (items!=null && items.size()>0){
            setNoMatchesViewVisible(false);
        }
        setLoadingViewVisible(isLoading);
    }

    @Override
    public void fastScrollToTop() {
        // Both scroll-to-top methods do nothing before the grid exists or while the adapter is
        // empty; this one jumps, while smoothScrollToTop animates.
        if (qrGrid!=null && !adapter.isEmpty()){
            qrGrid.setSelection(0);
        }
    }

    @Override
    public void smoothScrollToTop() {
        if (qrGrid!=null && !adapter.isEmpty()){
            qrGrid.smoothScrollToPosition(0);
        }
    }
}
