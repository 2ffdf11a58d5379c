/*
 * A variant of the search result list that uses a plain list view with section headers and its own
 * adapter types instead of the sticky-header list. Its adapter and listView fields hide the
 * parent's fields of the same names. Parent code that reads those fields directly sees the
 * parent's own, which are never set here. The methods overridden here use the new fields.
 * Lifecycle, paging, saved state and click handling still come from the parent.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.ui.adapter.BanneredSimpleHeadersListAdapter;
import com.galbeto.sdk.ui.adapter.HeadersSearchListAdapter;
import com.galbeto.sdk.ui.widget.quickreturn.QuickReturnListView;
import com.galbeto.sdk.util.Debug;

import java.util.List;

public class SearchResultListFragmentAPI8 extends SearchResultListFragment {

    protected HeadersSearchListAdapter adapter;
    protected QuickReturnListView listView;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_results_list_api8, container, false);
    }

    @Override
    protected void initUI(){
        initQuickReturnView();
        initNoMatchesView();
        listView = (QuickReturnListView) getView().findViewById(android.R.id.list);
        listView.setQuickReturnView(quickReturnView);
        listView.setQuickReturnEnabled(isQuickReturnEnabled());
        listView.setDividerHeight((int)getResources().getDimension(R.dimen.Search_List_Divider_Height));
        // The header and footer are added on every initUI call, each time to a newly inflated list
        // and before setAdapter.
        listView.addHeaderView(getHeaderView());
        listView.addFooterView(footerPaymentBanner);
        if (adapter == null){
            // The adapter is built once per instance, and the click listener is set on the plain
            // adapter before the banner wrapper takes it over.
            adapter = getAdapter();
            adapter.setUserClickListener(userClickListener);
            if (application.getRemarketingManager().isBannerPlacementPresent(RemarketingManager.RemarketingPlacement.SEARCH)){
                adapter = createBanneredAdapter(getActivity(),items,adapter, RemarketingManager.RemarketingPlacement.SEARCH);
            }
        }

        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setSelection(savedListPosition);

        // Here banners are updated after the saved position is selected, whereas the parent
        // updates them before selecting it.
        if (adapter instanceof BanneredSimpleHeadersListAdapter){
            ((BanneredSimpleHeadersListAdapter) adapter).updateBanners();
        }

    }

    protected BanneredSimpleHeadersListAdapter createBanneredAdapter(Context context, List<User> items, HeadersSearchListAdapter adapter, RemarketingManager.RemarketingPlacement remarketingPlacement) {
        return new BanneredSimpleHeadersListAdapter(context,items,adapter, remarketingPlacement);
    }

    protected int getScrollY(){
        // Returns the top of the first visible child, which is zero or negative once that child
        // scrolls partly off, and 0 when no rows are shown.
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        return c.getTop();
    }

    protected HeadersSearchListAdapter getAdapter(){
        Debug.logD(TAG,"Items=" + items);
        return  new HeadersSearchListAdapter(getActivity(),items);
    }

    @Override
    public void fastScrollToTop() {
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



    @Override
    public void refresh(){
        // The parent refresh updates the footer banner but skips the parent's adapter field, which
        // stays null here, so this adapter and list are notified separately.
        super.refresh();
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }

        if (listView!=null){
            listView.notifyDataSetChanged();
        }
    }


    @Override
    protected void saveLastListPosition(){
        // Reads the plain list directly, whereas the parent reads the wrapped list of its sticky
        // list view.
        savedListPosition = listView.getFirstVisiblePosition();
    }

    @Override
    protected ListView getListView(){
        return listView;
    }
}
