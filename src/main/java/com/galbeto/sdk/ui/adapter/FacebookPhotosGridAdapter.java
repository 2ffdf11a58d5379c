/*
 * Builds each grid cell in code as a frame holding a photo switcher with a check-mark image in its
 * top-right corner. It caches the two views in a holder on the cell's tag. Each bind shows a
 * placeholder, asks the application's resource manager for the photo's picture, and picks the
 * checked or normal box from the selectedPhotos list. The adapter holds the caller's own list
 * objects, not copies.
 */
package com.galbeto.sdk.ui.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.FacebookPhoto;
import com.galbeto.sdk.ui.activity.BaseActivity;
import com.galbeto.sdk.ui.widget.SquareProgressImageSwitcher;

import java.util.List;

/**
 * Grid of the user's Facebook photos to import. Each cell shows the thumbnail and a check mark
 * (id check_mark) that is on for photos in the selected list.
 */
public class FacebookPhotosGridAdapter extends BaseAdapter {

    private final BaseActivity activity;
    private final DatingApplication application;
    private List<FacebookPhoto> photos;
    private final List<FacebookPhoto> selectedPhotos;

    public FacebookPhotosGridAdapter(BaseActivity activity, List<FacebookPhoto> photos, List<FacebookPhoto> selectedPhotos) {
        this.activity = activity;
        // The activity's application must be a DatingApplication, or this cast throws
        // ClassCastException.
        this.application = (DatingApplication) activity.getApplication();
        this.photos = photos;
        this.selectedPhotos = selectedPhotos;
    }

    /** Fills the list handed to the constructor, which its owner reads too. */
    public void setData(List<FacebookPhoto> photos) {
        // The argument must be a different list from the held one: the list is cleared first, so
        // passing the held list itself would leave it empty.
        this.photos.clear();
        this.photos.addAll(photos);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return photos.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            FrameLayout cell = new FrameLayout(activity);
            holder = new ViewHolder();
            // The switcher is neither clickable nor focusable, so a tap on the cell reaches the
            // grid's item click listener instead of being consumed by the child view.
            holder.photo = new SquareProgressImageSwitcher(activity, null);
            holder.photo.setClickable(false);
            holder.photo.setFocusable(false);
            cell.addView(holder.photo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.checkMark = new ImageView(activity);
            holder.checkMark.setId(R.id.check_mark);
            cell.addView(holder.checkMark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            // Recycled cells come back through convertView; the tag lets them skip building views
            // again.
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FacebookPhoto photo = photos.get(position);
        // The placeholder and the image request run on every bind, recycled or not, so the cell is
        // always pointed at this position's picture.
        holder.photo.setProgressImage(R.drawable.search_dummy_small);
        application.getResourceManager().requestImage(holder.photo, photo.getPicture());
        // The check mark follows contains on selectedPhotos, that is FacebookPhoto's equals. The
        // selected list is scanned once per bound cell.
        holder.checkMark.setImageResource(selectedPhotos.contains(photo)
                ? R.drawable.checkbox_fb_checked : R.drawable.checkbox_fb_normal);
        return convertView;
    }

    private static class ViewHolder {
        SquareProgressImageSwitcher photo;
        ImageView checkMark;
    }
}
