/*
 * Embedded version of the own-profile photos screen that lays the current user's photos out in a
 * grid of square cells. initPhotosView builds the grid and adapter from the bound user's photos.
 * refreshPhotoList reloads from the user manager's current user, posts BusEventOwnPhotosRefreshed
 * and updates the empty view. A tap opens the own photos pager at that photo. The fragment does
 * not make itself the current content, hides the bottom upload menu, and sends photo uploads to
 * its parent fragment.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.actions.BusEventOwnPhotosRefreshed;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.adapter.SquarePhotoGridAdapter;
import com.galbeto.sdk.ui.fragment.OwnProfilePhotosFragment;

import tn.phoenix.api.data.Photo;

public class OwnProfileV2PhotosFragment extends OwnProfilePhotosFragment {

    protected GridView photosGridView;
    protected SquarePhotoGridAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_own_profile_photos_v2;
    }

    @Override
    protected void refreshPhotoList() {
        // Reads the user manager's current user instead of the user field, so the grid shows the
        // latest photo list.
        adapter.setData(getApplication().getUserManager().getCurrentUser().getPhotoEntries());
        adapter.notifyDataSetChanged();
        // Tells other event bus subscribers that the own photo list was reloaded.
        getApplication().getEventBus().post(new BusEventOwnPhotosRefreshed());
        initEmptyView();
    }

    @Override
    protected void initPhotosView() {
        photosGridView = (GridView) getView().findViewById(R.id.user_profile_photo_grid);

        // The same column count goes to the adapter and the grid, so the cell size fits the
        // columns.
        final int columnCount = getResources().getInteger(R.integer.UserProfile_Photos_Grid_ColumnCount);
        adapter = getAdapter(columnCount);
        adapter.setData(user.getPhotoEntries());
        adapter.setProgressImageResource(R.drawable.search_dummy_small);
        photosGridView.setNumColumns(columnCount);
        photosGridView.setAdapter(adapter);
        photosGridView.setOnItemClickListener(getPhotoItemClickListener());
        photosGridView.setVerticalScrollBarEnabled(true);
    }

    /**
     * Overridable factory, so a subclass can supply a different SquarePhotoGridAdapter.
     */
    protected SquarePhotoGridAdapter getAdapter(final int columnCount) {
        return new SquarePhotoGridAdapter(getActivity(), columnCount);
    }

    protected AdapterView.OnItemClickListener getPhotoItemClickListener() {
        return photoItemClickListener;
    }

    @Override
    protected void loadUserProfile() {
        // The inherited profile load runs only when the user has no photo entries yet.
        if (user.getPhotoEntries().size() == 0) {
            super.loadUserProfile();
        }
    }

    @Override
    protected boolean needSetFragmentAsCurrentContent() {
        return false;
    }

    @Override
    protected Fragment getFragmentToProcessPhotoUpload() {
        // Uploads go to the parent fragment, which holds this one.
        return getParentFragment();
    }

    @Override
    protected boolean needToShowBottomMenuUploadPhotos() {
        return false;
    }

    @Override
    public int getActionBarTitleView() {
        return R.layout.action_bar_title_without_menu;
    }

    @Override
    protected void initEmptyView() {
        emptyView = getView().findViewById(R.id.own_photos_empty_view);
        // Visibility follows the inherited photoEntries list, not the adapter's data.
        setEmptyViewVisible(photoEntries.isEmpty());
    }

    private AdapterView.OnItemClickListener photoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            final User currentUser = getApplication().getUserManager().getCurrentUser();
            // The position indexes the current user's photo list, which matches the grid only
            // while the adapter was last filled from that same list.
            Photo photo = currentUser.getPhotoEntries().get(position);
            fragmentMediator.showOwnPhotosPager(photo.getPhotoId());
        }
    };

    @Override
    public boolean isOwnActionBarTitle() {
        return true;
    }

}
