/*
 * Shows the blocked users as a grid. The grid is seeded from UserManager's blocked list in
 * onActivityCreated, and an observer registered there resets the data to the full list on every
 * change until onDestroy removes it. Opening the screen also records a page view.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.adapter.UsersGridAdapter;
import com.galbeto.sdk.util.AdvancedObservable;
import com.galbeto.sdk.util.AdvancedObserver;

import java.util.List;

public class BlackListFragment extends BaseUserGridFragment {

    /**
     * Ignores the added and removed deltas and resets the grid from the complete list each time.
     */
    private AdvancedObserver<List<User>> blockedListObserver = new AdvancedObserver<List<User>>() {
        @Override
        public void update(AdvancedObservable<List<User>> observable, List<User> allData, List<User> addedData, List<User> removedData) {
            setData(allData);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_black_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setData(application.getUserManager().getBlockedList());
        application.getUserManager().addBlockedUsersObserver(blockedListObserver);
        application.getTrackingManager().trackPageView(GATracking.Pages.SETTINGS_MY_BLACKLIST);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        application.getUserManager().deleteBlockedUsersObserver(blockedListObserver);
    }

    @Override
    protected UsersGridAdapter getAdapter() {
        return new UsersGridAdapter(getActivity(), items, columnCount);
    }

    @Override
    protected GridView getGridView() {
        // The black list layout reuses the favorites_grid id for its grid.
        return (GridView) getView().findViewById( R.id.favorites_grid );
    }

    @Override
    protected void initNoMatchesView(){
        noMatchesView = getView().findViewById(R.id.empty_text);
    }
}
