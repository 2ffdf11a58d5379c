/*
 * Square user photo shown in search list rows, cropped to fill its square. Binding a user picks
 * the photo cached in the user's tag, or else the vCard photo, requests it, and shows the online
 * status.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;

import tn.phoenix.api.data.Photo;

public class SearchListPhotoSection extends SquareUserPhotoSection {

    protected DatingApplication application;

    public SearchListPhotoSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getDefaultAttrsLayoutId() {
        return R.layout.section_user_photo_single;
    }

    @Override
    protected void init() {
        super.init();
        application = (DatingApplication) getContext().getApplicationContext();

        this.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setCurrentStateNormal();
    }

    @Override
    public void bindData(User data) {
        // Only a different user switches to the loading state, so rebinding the same user does not
        // flash it.
        if (!data.equals(user)) {
            setCurrentStateLoading();
        }
        user = data;
        Photo photo = (Photo) data.getTag();
        if (photo == null) {
            photo = user.getVCard().getPhoto();
        }

        requestPhoto(photo);

        // Storing the chosen photo in the tag makes later binds of this user reuse it.
        data.setTag(photo);

        setOnlineStatus(user.getVCard().isOnline(), user.getVCard().isRecentlyOnline());
    }
}
