/*
 * Shows a list of Photo items in a GridView through a SquarePhotoGridAdapter whose column count is
 * fixed before the adapter is built. Data and a click listener may be supplied before the view
 * exists. setData keeps the list and onActivityCreated replays it once the adapter exists, while
 * setOnItemClickListener stores the listener for initGridView. The column count comes from
 * newInstance, then from saved state, then from an integer resource while it is still zero.
 * Subclasses can swap the layout, adapter and spacing through protected hooks.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.adapter.SquarePhotoGridAdapter;
import com.galbeto.sdk.ui.widget.LoadingView;

import java.util.List;

import tn.phoenix.api.data.Photo;

public class SquareUserPhotoGridFragment extends Fragment {
    /**
     * Bundle key under which the column count survives recreation.
     */
    public static final String COLUMN_COUNT_KEY = "default_column_count";

    protected DatingApplication application;
    protected LoadingView loadingView;
    protected SquarePhotoGridAdapter adapter;
    protected GridView gridView;
    protected View emptyView;
    protected List<Photo> items;
    protected int columnCount;
    private AdapterView.OnItemClickListener itemClickListener;
    protected User user;

    public static SquareUserPhotoGridFragment newInstance() {
        return new SquareUserPhotoGridFragment();
    }

    /**
     * The count is kept in a field, not in fragment arguments, so it survives recreation only
     * through onSaveInstanceState.
     */
    public static SquareUserPhotoGridFragment newInstance(int columnCount) {
        final SquareUserPhotoGridFragment squareUserPhotoGridFragment = new SquareUserPhotoGridFragment();
        squareUserPhotoGridFragment.setColumnCount(columnCount);
        return squareUserPhotoGridFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        return view;
    }

    protected int getLayoutId(){
        return R.layout.fragment_photos_grid;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // restoreState must precede the zero check so a saved count wins over the resource
        // default. initAdapter must precede initGridView because setAdapter reads the adapter, and
        // both need the resolved columnCount.
        super.onActivityCreated(savedInstanceState);
        application = (DatingApplication) getActivity().getApplication();
        restoreState(savedInstanceState);

        if(columnCount == 0) {
            columnCount = getResources().getInteger(R.integer.PhotoGrid_Items_Count);
        }
        initUI();
        initAdapter();
        initGridView();
        setData(items);
    }

    /**
     * A bundle without the key gives 0, which onActivityCreated then replaces with the resource
     * default.
     */
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            columnCount = savedInstanceState.getInt(COLUMN_COUNT_KEY);
        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(COLUMN_COUNT_KEY, columnCount);
        super.onSaveInstanceState(outState);
    }

    protected void initUI() {
        gridView = (GridView) getView().findViewById(R.id.photos_grid);
        loadingView = (LoadingView) getView().findViewById(R.id.loading_view);
        emptyView = getView().findViewById(R.id.empty_view);
    }

    protected void initGridView() {
        initPaddingAndSpacing();
        gridView.setNumColumns(columnCount);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setAdapter(adapter);
    }

    protected void initPaddingAndSpacing() {
        int padding = getResources().getDimensionPixelSize(R.dimen.PhotoGrid_Padding);
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setVerticalSpacing(padding);
        gridView.setHorizontalSpacing(padding);
    }

    protected void initAdapter() {
        adapter = getAdapter();
        // The adapter's footer gets the bottom menu height.
        int footerViewHeight = application.getFragmentMediator().getBottomMenuHeight();
        adapter.setFooterViewHeight(footerViewHeight);
    }

    protected SquarePhotoGridAdapter getAdapter() {
        return new SquarePhotoGridAdapter(getActivity(), columnCount);
    }

    /**
     * A null list is ignored and the previous one is kept. Before the adapter exists the list is
     * only stored, to be shown by onActivityCreated. An empty list shows the empty view.
     */
    public void setData(List<Photo> items) {
        if (items != null) {
            this.items = items;
            if (adapter != null) {
                setEmptyViewVisible(items.isEmpty());
                adapter.setData(items);
            }
        }
    }

    protected void setEmptyViewVisible(boolean isEmpty) {
        if (emptyView != null) {
            int visibility = isEmpty ? View.VISIBLE : View.GONE;
            emptyView.setVisibility(visibility);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        // Kept so that initGridView can attach it if the grid does not exist yet.
        itemClickListener = onItemClickListener;
        if (gridView != null) {
            gridView.setOnItemClickListener(onItemClickListener);
        }
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * The user must be non-null, because its photo entries are read right away.
     */
    public void bindUser(User user) {
        this.user = user;
        setData(user.getPhotoEntries());
    }

    public GridView getGridView() {
        return gridView;
    }
}
