/*
 * Backs a grid from a user list held by reference, so the caller's additions show after
 * notifyDataSetChanged. Each cell is a photo section sized to a square of one column's width.
 * Binding the last position is the trigger for fetching more users through the listener.
 */
package com.galbeto.sdk.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galbeto.sdk.model.WhoLikedMeUser;
import com.galbeto.sdk.ui.fragment.child.WhoLikedMeFragment;
import com.galbeto.sdk.ui.widget.FilteredUserPhotoSection;

import java.util.List;

/**
 * Grid of the users who liked the current user. Photos are mosaic-filtered while the feature is
 * not paid for (FilteredUserPhotoSection decides). The last cell asks for the next page.
 */
public class WhoLikedMeGridAdapter extends BaseAdapter {

    private final FragmentActivity activity;
    private final List<WhoLikedMeUser> users;
    /**
     * Optional; while it is null, reaching the end of the grid loads nothing.
     */
    private WhoLikedMeFragment.LoadMoreWhoLikedMeListener loadMoreListener;

    public WhoLikedMeGridAdapter(FragmentActivity activity, List<WhoLikedMeUser> users) {
        this.activity = activity;
        this.users = users;
    }

    public void setLoadMoreChatsListener(WhoLikedMeFragment.LoadMoreWhoLikedMeListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not tied to a particular user once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on every recycled view coming from this adapter, which only ever returns
        // FilteredUserPhotoSection.
        FilteredUserPhotoSection photoSection = (FilteredUserPhotoSection) convertView;
        if (photoSection == null) {
            photoSection = new FilteredUserPhotoSection(activity, null);
            // The grid's item listener takes the taps.
            photoSection.setClickable(false);
            photoSection.setFocusable(false);
        }
        // Cell size is the column width: a 720-pixel grid with 3 columns gives 240x240 cells.
        // Outside a GridView the full width is used, and before layout (width 0) the size is 0.
        int columns = parent instanceof android.widget.GridView ? ((android.widget.GridView) parent).getNumColumns() : 1;
        int cellSize = parent.getWidth() > 0 && columns > 0 ? parent.getWidth() / columns : 0;
        photoSection.bindData(users.get(position).getUser(), cellSize, cellSize);

        // Fires each time the last cell is bound, including plain redraws, so the listener can be
        // called more than once for the same end of list.
        if (position == getCount() - 1 && loadMoreListener != null) {
            loadMoreListener.loadMoreWhoLikedMeListener();
        }
        return photoSection;
    }
}
