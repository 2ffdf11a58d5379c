/*
 * A round variant of SquareUserPhotoSection that draws the user's photo inside a circular
 * background. init pads the image by the border width so the photo sits inside the ring. bindData
 * loads the preview when the VCard is present, or asks the network manager for the user's info
 * when it is not. The shared imageLoadingListener switches between the loading and normal states
 * and rounds the loaded bitmap before showing it.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.util.WidgetUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import tn.phoenix.api.data.Photo;

public class UserRoundedPhoto extends SquareUserPhotoSection {

    public UserRoundedPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindData(User data) {
        bindData(data, 0, 0);
    }

    @Override
    protected int getDefaultBackgroundId() {
        return R.drawable.bg_circle;
    }

    @Override
    protected void init() {
        super.init();
        int stroke = (int)getResources().getDimension(R.dimen.UserProfile_RoundPhotoBorderWidth);
        // The int cast truncates the dimension to whole pixels.
        getImageView().setPadding(stroke, stroke, stroke, stroke);
    }

    public void bindData(User data, int photoWidth, int photoHeight) {
        this.user = data;

        if (data != null) {
            if (data.getVCard() != null) {
                // A user without a VCard triggers a user-info request instead, which puts this
                // view into the loading state.
                requestUserPhoto();
            } else {
                requestUserInfo();
            }
        } else {
            setPhotoStub();
        }
    }

    @Override
    protected ImageLoadingListener getImageLoaderListener() {
        return imageLoadingListener;
    }

    protected void requestUserPhoto() {
        if (user != null && user.getVCard() != null) {
            Photo photo = user.getVCard().getPhoto();
            // A preview whose URL equals lastUrl is not requested again. lastUrl is updated when
            // the request is issued, before the load finishes.
            if (photo != null && !photo.getPreviewUrl().equals(lastUrl)) {
                lastUrl = photo.getPreviewUrl();
                DatingApplication application = ((DatingApplication) getContext().getApplicationContext());
                // Passes imageLoadingListener, so the callbacks below drive the loading and normal
                // states.
                application.getResourceManager().requestPhotoPreview(user, this, imageLoadingListener);
            }
        }
    }

    public void showUserPhoto(Bitmap bitmap) {
        getImageView().setImageBitmap(WidgetUtil.getRoundedCornerBitmap(bitmap, getContext(), 0));
    }

    public void showUserPhoto(int resId) {
        getImageView().setImageResource(resId);
    }

    private void requestUserInfo() {
        setCurrentStateLoading();
        DatingApplication application = ((DatingApplication) getContext().getApplicationContext());
        application.getNetworkManager().requestUserInfo(user, "UserRoundedPhoto.requestUserInfo");
    }

    private void setPhotoStub() {
    }

    @Override
    public void setCurrentStateLoading() {
        super.setCurrentStateLoading();
        // While loading, the circle background is replaced by transparency; setCurrentStateNormal
        // restores imageBackgroundId.
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void setCurrentStateNormal() {
        super.setCurrentStateNormal();
        setBackgroundResource(imageBackgroundId);
    }

    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            setCurrentStateLoading();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A failed load still restores the normal state and its circle background.
            setCurrentStateNormal();
            setPhotoStub();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            // The photo is set before the view leaves the loading state, so the normal state shows
            // the new image at once.
            showUserPhoto(bitmap);
            setCurrentStateNormal();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };
}
