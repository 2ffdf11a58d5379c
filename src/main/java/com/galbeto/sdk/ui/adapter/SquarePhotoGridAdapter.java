/*
 * Lays out photos in a grid of square cells, with an optional blank footer cell after the last
 * photo. setData swaps the list and notifies, and setFooterViewHeight enables the footer when its
 * value is above 0. The cell height is learned once from the first inflated cell by a layout
 * listener. That height is then added to the footer when the last row is partly filled.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.widget.ProgressImageSwitcher;
import com.galbeto.sdk.util.WidgetUtil;

import java.util.List;

import tn.phoenix.api.data.Photo;

/**
 * Adapter for a grid of square photos
 */
public class SquarePhotoGridAdapter extends BaseAdapter {
    protected final String TAG = "SearchResultsGridAdapter";
    protected DatingApplication application;
    protected LayoutInflater inflater;
    protected List<Photo> photos;
    protected int progressImageResource;
    /**
     * Extra height given to the footer; 0 means getCount adds no footer slot.
     */
    protected int footerViewHeight;
    /**
     * Measured height of the first photo cell; stays 0 until that cell has been laid out.
     */
    protected int photoHeight;
    /**
     * Must not be 0, because initFooterView takes the photo count modulo this value.
     */
    protected int columnCount;
    private View footerView;

    public SquarePhotoGridAdapter(Context context, int columnCount) {
        application = (DatingApplication) context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        this.columnCount = columnCount;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (photos != null && !photos.isEmpty()) {
            // The footer is counted only with a non-empty list and a positive height, so a null or
            // empty list gives 0 rows even if a footer height was set.
            boolean hasFooter = footerViewHeight > 0;
            count = photos.size() + (hasFooter ? 1 : 0);
        }

        return count;
    }

    public void setData(List<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the change shows on the next count and redraw.
     */
    public void setFooterViewHeight(int footerViewHeight) {
        this.footerViewHeight = footerViewHeight;
    }

    /**
     * One footer view is created lazily and then reused; its layout params are rebuilt on every
     * call because photos and photoHeight can change in between.
     */
    public View getFooterView() {
        if (footerView == null) {
            footerView = new View(application);
        }
        initFooterView();

        return footerView;
    }

    private void initFooterView() {
        int viewHeight = footerViewHeight;
        // Example: 7 photos in 3 columns leave 1 photo in the last row, so viewHeight =
        // footerViewHeight + photoHeight; 6 photos add nothing.
        if (photos.size() % columnCount != 0) {
            viewHeight += photoHeight;
        }
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, viewHeight);
        footerView.setLayoutParams(params);
    }


    protected void assignPhotoHeightListener(final View view){
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after the first layout pass; the listener removes itself so the height is
                // measured only once.
                photoHeight = view.getHeight();

                WidgetUtil.removeGlobalLayoutListener(view, this);

                // need to update footer view height with photo height
                if (footerView != null) {
                    initFooterView();
                }
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position photos.size() is the extra footer slot that getCount added.
        if (position == photos.size()) {
            convertView = getFooterView();
        } else {
            if (convertView != null){
                // Untagged recycled views are dropped and a new cell is inflated; the footer view
                // is untagged, so it never comes back as a photo cell.
                if(convertView.getTag() == null){
                    convertView = null;
                }
            }
            // reuse views
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_square_photo, parent, false);

                // if it's first item we need to get it height
                if (position == 0 && photoHeight == 0) {
                    assignPhotoHeightListener(convertView);
                }
            }

            Photo photo = getItem(position);

            ProgressImageSwitcher progressImageSwitcher = (ProgressImageSwitcher) convertView
                    .findViewById(R.id.photo_section);

            progressImageSwitcher.bindSmallPhoto(photo);
            // Uses progressImageResource as set by the caller, which stays 0 until
            // setProgressImageResource is called.
            applyProgressResources(progressImageSwitcher);
        }

        return convertView;
    }

    protected void applyProgressResources(ProgressImageSwitcher progressImageSwitcher) {
        progressImageSwitcher.setProgressImage(progressImageResource);
        progressImageSwitcher.setProgressText(R.string.loading);
        progressImageSwitcher.setProgressTextSize(R.dimen.Widget_TextView_H5);
    }

    @Override
    public Photo getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setProgressImageResource(int progressImageResource) {
        this.progressImageResource = progressImageResource;
    }
}
