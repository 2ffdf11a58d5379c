/*
 * Splits a photo list between two fixed header image views and the grid of the
 * SquarePhotoGridAdapter superclass. The first two photos go to the header and the rest to the
 * grid. Header clicks are forwarded as positions 0 and 1 to the listener set through
 * setOnHeaderItemClickListener. The header views are looked up once in the constructor, so the
 * header view passed in must contain both photo_section ids.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.View;

import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.widget.SquareProgressImageSwitcher;

import java.util.Collections;
import java.util.List;

import tn.phoenix.api.data.Photo;

public class HeaderSquarePhotoGridAdapter extends SquarePhotoGridAdapter {

    private SquareProgressImageSwitcher photo1;
    private SquareProgressImageSwitcher photo2;

    public HeaderSquarePhotoGridAdapter(Context context, int maxNumColumns,
        View headerView) {
        super(context, maxNumColumns);
        initHeaderUI(headerView);
    }

    private void initHeaderUI(View headerView) {
        photo1 = (SquareProgressImageSwitcher) headerView.findViewById(R.id.photo_section_1);
        photo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after construction
                // is still used.
                onHeaderItemClickListener.onHeaderItemClick(0);
            }
        });

        photo2 = (SquareProgressImageSwitcher) headerView.findViewById(R.id.photo_section_2);
        photo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeaderItemClickListener.onHeaderItemClick(1);
            }
        });
    }

    public void setData(List<Photo> photos) {
        initHeader(photos);

        // With fewer than three photos, all of them fit in the header and the grid gets an empty
        // list. For example, 5 photos give header photos 0 and 1 and grid photos 2 to 4.
        if (photos.size() >= 3) {
            final int HEADER_SIZE = 2;
            // subList returns a view backed by photos, not a copy, starting after the two header
            // photos.
            List<Photo> gridPhotos = photos.subList(HEADER_SIZE, photos.size());
            super.setData(gridPhotos);
            notifyDataSetChanged();
        } else {
            List<Photo> gridPhotos = Collections.emptyList();
            super.setData(gridPhotos);
        }
    }

    private void initHeader(List<Photo> photos) {
        // Each header slot is filled only if the list reaches it; otherwise its switcher is
        // recycled. This covers lists shorter than two, including an empty list.
        if (photos.size() >= 1) {
            Photo photo = photos.get(0);
            photo1.requestPhoto(photo);
            applyProgressResources(photo1);
        } else
            photo1.recycle();

        if (photos.size() >= 2) {
            Photo photo = photos.get(1);
            photo2.requestPhoto(photo);
            applyProgressResources(photo2);
        } else
            photo2.recycle();
    }

    public static interface OnHeaderItemClickListener {
        public void onHeaderItemClick(int position);
    }

    private OnHeaderItemClickListener onHeaderItemClickListener;

    public void setOnHeaderItemClickListener(
        OnHeaderItemClickListener onHeaderItemClickListener) {
        this.onHeaderItemClickListener = onHeaderItemClickListener;
    }

}
