/*
 * Shows photos in a zoomable pager with a loading placeholder and forwards taps on the image to a
 * listener set from outside. For each position it asks the payment manager whether viewing the
 * photo is forbidden. If it is, a banner appears with buttons that open photo upload or the
 * payment page for the SHOW_SEXY_PHOTOS feature. getItemPosition returns POSITION_NONE, so
 * notifyDataSetChanged rebuilds every page and runs that check again.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.BusEventPaymentZonesReceived;
import com.galbeto.sdk.manager.PaymentManager;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.ui.widget.ProgressImageSwitcher;
import com.galbeto.sdk.ui.widget.touchgallery.ZoomGalleryAdapter;
import com.galbeto.sdk.ui.widget.touchgallery.ZoomableImageView;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.data.Photo;

public class LikeOrNotPhotosAdapter extends ZoomGalleryAdapter {

  private View.OnClickListener clickListener;
  protected Gender currentUserGender;
  private int progressImage = R.drawable.search_dummy_large;
 
  private View.OnClickListener addMorePhotosClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      application.getFragmentMediator().showPhotoUpload();
    }
  };
  
  private View.OnClickListener buyShowAllPhotosFeatureClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      application.getPaymentManager().showPaymentPage(PaymentManager.PaidFeature.SHOW_SEXY_PHOTOS);
    }
  };
  
  public LikeOrNotPhotosAdapter(Context context) {
    // Starts with an empty list; setItems supplies the photos later.
    super(context, new ArrayList<Photo>());
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    View inflate = LayoutInflater.from(application).inflate(R.layout.like_or_not_viewpager_photo, null,
        false);
    container.addView(inflate);
    ProgressImageSwitcher userPhoto = (ProgressImageSwitcher) inflate
        .findViewById(R.id.item_grid_user_photo);
    // Goes through the protected initProgressImage and getProgressImage so subclasses can change
    // the placeholder.
    initProgressImage(userPhoto);
    Photo photo = items.get(position);
    userPhoto.bindLargePhoto(photo);
    userPhoto.setProgressTextColor(application.getResources().getColor(
        R.color.Widget_LikeOrNot_Progress_Text));
    
    ZoomableImageView image = (ZoomableImageView) userPhoto.findViewById(R.id.image_for_switch);
    image.disableDoubleClick();
    // The wrapper reads clickListener at tap time, so the listener may be set later or left null.
    image.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View image) {
        if (clickListener != null)
          clickListener.onClick(image);
      }
    });
    
    // The banner is made visible and its buttons are wired only when the check, which receives
    // both the position and the photo, forbids viewing.
    if (application.getPaymentManager().viewPhotoIsForbidden(position, photo)) {
      View showPhotosBanner = inflate.findViewById(R.id.add_photos_banner);
      showPhotosBanner.setVisibility(View.VISIBLE);
      View addPhotoButton = showPhotosBanner.findViewById(R.id.add_photo_button);
      addPhotoButton.setOnClickListener(addMorePhotosClickListener);
      View buyFeatureButton = showPhotosBanner.findViewById(R.id.buy_feature_button);
      buyFeatureButton.setOnClickListener(buyShowAllPhotosFeatureClickListener);
    }
    
    return inflate;
  }

  protected void initProgressImage(ProgressImageSwitcher userPhoto) {
    userPhoto.setProgressImage(getProgressImage());
    userPhoto.setProgressText(R.string.loading);
  }
  
  protected int getProgressImage() {
    return progressImage;
  }

  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

  public void setCurrentUserGender(Gender currentUserGender) {
    this.currentUserGender = currentUserGender;
  }

  public void setItems(List<Photo> photos) {
    // Replaces the list without notifying the pager; call notifyDataSetChanged afterwards so the
    // pager shows the new photos.
    items = photos;
  }

  /**
   * Affects only pages created after the call, because initProgressImage reads the value as each
   * page is built.
   */
  public void setProgressImage(int progressImage) {
    this.progressImage = progressImage;
  }

  public void setOnClickListener(View.OnClickListener onClickListener) {
    this.clickListener = onClickListener;
  }
  
  /**
   * Both events only trigger notifyDataSetChanged, so each page is rebuilt and its forbidden-photo
   * check runs again.
   */
  protected void onEvent(BusEventPaymentZonesReceived event) {
    notifyDataSetChanged();
  }
  
  protected void onEvent(BusEventCurrentUserInfoReceived event) {
    notifyDataSetChanged();
  }

}
