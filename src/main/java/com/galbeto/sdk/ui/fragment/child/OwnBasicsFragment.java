/*
 * Own-profile version of the user basics screen, with its own layout, the user's photo, and an
 * upload-photo view that follows the inherited empty view. The upload view is looked up in
 * checkEmptyViewVisibility, cleared in onDestroyView, and shown or hidden with the empty view.
 * Tapping the avatar opens the own photos pager at the first photo.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;

import tn.phoenix.api.data.Photo;

public class OwnBasicsFragment extends UserBasicsFragment {

    /**
     * Null until checkEmptyViewVisibility finds it, and set back to null when the view is
     * destroyed so a view from an old layout is not kept.
     */
    private View uploadPhotoRoot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_own_basics, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set up here only if the user was bound before the activity was created; otherwise
        // bindUser sets the photo later.
        if (user != null) {
            initViews();
            setUserPhoto();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        uploadPhotoRoot = null;
    }

    @Override
    protected void checkEmptyViewVisibility() {
        // Looked up only while null, that is, on the first check after each view creation.
        if (uploadPhotoRoot == null) {
            uploadPhotoRoot = getView().findViewById(R.id.own_photos_empty_view);
        }
        super.checkEmptyViewVisibility();
    }

    @Override
    public void bindUser(User user) {
        super.bindUser(user);
        // bindUser can come before the fragment is attached or has a view; then only the inherited
        // binding runs.
        if (isAdded() && getView() != null) {
            setUserPhoto();
        }
    }

    @Override
    protected void setEmptyViewVisibility(boolean visibile) {
        super.setEmptyViewVisibility(visibile);
        if (uploadPhotoRoot != null) {
            // Hidden means GONE, so the upload view takes no space in the layout.
            int result = visibile ? View.VISIBLE : View.GONE;
            uploadPhotoRoot.setVisibility(result);
        }
    }

    @Override
    protected View.OnClickListener getAvatarClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first photo entry is treated as the primary photo; with no photos the tap
                // does nothing.
                if (!user.getPhotoEntries().isEmpty()) {
                    Photo primaryPhoto = user.getPhotoEntries().get(0);
                    application.getFragmentMediator().showOwnPhotosPager(primaryPhoto.getPhotoId());
                }
            }
        };
    }
}
