/*
 * Pages through a list of photos, inflating one page per position that shows the photo in large
 * size with a loading placeholder. Each photo view is tagged with the value from getPhotoItemTag
 * and given the click listener set beforehand, so the listener can tell which photo was tapped.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.widget.ProgressImageSwitcher;

import java.util.List;

import tn.phoenix.api.data.Photo;

public class HorizontalPhotosPagerAdapter extends PagerAdapter {

  private final List<Photo> photos;
  private View.OnClickListener clickListener;
  private Context context;

  public HorizontalPhotosPagerAdapter(Context context, List<Photo> photoEntries) {
    this.photos = photoEntries;
    this.context = context;
  }

  @Override
  public int getCount() {
    return photos.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // The object returned by instantiateItem is the inflated page view itself, so comparing the
    // view with it is enough.
    return view.equals(object);
  }

  @Override
  public Object instantiateItem(ViewGroup collection, int position) {
    View inflate = LayoutInflater.from(context).inflate(R.layout.section_horizontal_pager_photo, null,
        false);
    // The page is added to the container before being returned so the pager can show it.
    collection.addView(inflate);
    ProgressImageSwitcher userPhoto = (ProgressImageSwitcher) inflate
        .findViewById(R.id.item_grid_user_photo);
    Photo photo = photos.get(position);
    // By default the tag is the Photo at this position; subclasses can override getPhotoItemTag to
    // use another value.
    userPhoto.setTag(getPhotoItemTag(position));
    userPhoto.getTag();
    userPhoto.setProgressImage(R.drawable.search_dummy_large);
    userPhoto.setProgressText(R.string.loading);
    userPhoto.bindLargePhoto(photo);
    // The listener is read when the page is created, so setClickListener must be called before
    // pages are built for them to use it.
    userPhoto.setOnClickListener(clickListener);
    return inflate;
  }

  protected Object getPhotoItemTag(int position) {
    return photos.get(position);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Removes the view added in instantiateItem, which is the object the pager passes back.
    container.removeView((View) object);
  }

  public void setClickListener(View.OnClickListener onClickListener) {
    clickListener = onClickListener;
  }

  @Override
  public int getItemPosition(Object object) {
    // Makes the pager rebuild every page on notifyDataSetChanged, so pages show the current photo
    // list.
    return POSITION_NONE;
  }
}
