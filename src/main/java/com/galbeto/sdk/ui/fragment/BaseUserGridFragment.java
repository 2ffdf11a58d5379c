/*
 * Shows a list of users in a grid, with an empty-state view in place of the grid when the list is
 * empty. Subclasses supply the GridView and adapter. initUI runs from onActivityCreated, and
 * setData copies users into items, passes them to the adapter and refreshes visibility. While
 * started, a listener on the fragment mediator updates the grid's bottom padding to make room for
 * the bottom menu when it is visible. Tapping a cell opens that user's profile unless a subclass
 * overrides onUserClick.
 */
package com.galbeto.sdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.ui.adapter.UsersGridAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseUserGridFragment extends Fragment {

    protected DatingApplication application;
    protected GridView gridView;
    protected UsersGridAdapter adapter;
    protected View noMatchesView;
    /**
     * This list is shared with the adapter through setData, which clears and refills it instead of
     * replacing it.
     */
    protected ArrayList<User> items = new ArrayList<User>();
    protected int columnCount;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        application = (DatingApplication) getActivity().getApplication();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initNoMatchesView dereferences getView(), so the layout must exist by this point.
        initUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        application.getFragmentMediator().addBottomMenuHeightChangedListener(layoutListener);
        // Also applied on each start, because menu height changes are not heard while stopped.
        refreshGridViewPadding();
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getFragmentMediator().removeBottomMenuHeightChangedListener(layoutListener);
    }

    protected void initUI() {
        initGridView();
        initNoMatchesView();
        refreshViewsVisibility();
    }

    protected void initGridView() {
        gridView = getGridView();
        columnCount = getColumnCount();
        gridView.setNumColumns(columnCount);
        gridView.setOnItemClickListener(userClickListener);
        adapter = getAdapter();
        gridView.setAdapter(adapter);
        // Padding is not clipped, so cells scroll into the bottom padding area instead of stopping
        // at it.
        gridView.setClipToPadding(false);
        gridView.setBackgroundColor(getResources().getColor(R.color.Favorites_Background_Color));
    }

    protected int getColumnCount() {
        return getResources().getInteger(R.integer.Search_Grid_Column_Count);
    }

    protected abstract GridView getGridView();

    protected abstract UsersGridAdapter getAdapter();

    protected void initNoMatchesView() {
        noMatchesView = getView().findViewById(R.id.search_no_matches);
    }

    protected void refreshGridViewPadding() {
        int padding = getResources().getDimensionPixelSize(R.dimen.Grid_PhotoSection_Padding);
        // Example: 8 px padding and a visible 56 px bottom menu give a bottom padding of 64 px.
        // With the menu hidden it is 8 px.
        gridView.setPadding(padding, padding, padding, padding + getBottomPadding());
        gridView.setVerticalSpacing(padding);
        gridView.setHorizontalSpacing(padding);
    }

    protected int getBottomPadding() {
        int padding = application.getFragmentMediator().getBottomMenuHeight();
        return application.getFragmentMediator().isBottomMenuVisible() ? padding : 0;
    }

    private FragmentMediator.BottomMenuHeightChangeListener layoutListener = new FragmentMediator.BottomMenuHeightChangeListener() {
        @Override
        public void OnHeightChanged(int pHeight) {
            // Ignored when detached, because the padding refresh reads resources.
            if (isAdded()) {
                refreshGridViewPadding();
            }
        }
    };

    private AdapterView.OnItemClickListener userClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int pPosition, long pId) {
            User user = adapter.getItem(pPosition);
            // Null items returned by the adapter are skipped.
            if (user != null) {
                onUserClick(user);
            }
        }
    };

    protected void onUserClick(User pUser) {
        application.getFragmentMediator().showUserProfile(pUser);
    }

    protected void refreshViewsVisibility() {
        setNoMatchesViewVisible(items.isEmpty());
        setGridViewVisibility(!items.isEmpty());
    }

    private void setGridViewVisibility(boolean isVisible) {
        gridView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    protected void setNoMatchesViewVisible(boolean isVisible) {
        if (noMatchesView != null) {
            noMatchesView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setData(List<User> pUsers) {
        // Contents are replaced in place. The adapter receives the list only if it already exists,
        // and the view refresh runs only while the fragment is attached.
        if (items != null) {
            items.clear();
            items.addAll(pUsers);
            if (adapter != null) {
                adapter.setData(items);
            }
        }
        if (isAdded()) {
            refresh();
        }
    }

    protected void refresh() {
        // Guards against a null adapter because setData may run before initUI.
        if (isAdded() && adapter != null) {
            adapter.notifyDataSetChanged();
            refreshViewsVisibility();
        }
    }
}
