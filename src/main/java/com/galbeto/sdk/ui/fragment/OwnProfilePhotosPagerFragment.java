/*
 * Base for pager screens over the user's own photos. It keeps the selected photo across refreshes
 * of the photo list and sends photo-tile clicks to the own-photos pager. It also routes capture,
 * pick and crop results to the parent fragment, and turns off the menu pulse and the login check.
 * Subclasses store the selected index.
 */
package com.galbeto.sdk.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;

import tn.phoenix.api.data.Photo;

public abstract class OwnProfilePhotosPagerFragment extends OwnProfilePhotosFragment {

    protected final String PHOTOS_COUNT_FORMAT = "%s/%s";
    /**
     * Acts only when the tapped view's tag is a Photo and the current user has photos; it opens
     * the pager at that photo's id.
     */
    protected View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            User user = getApplication().getUserManager().getCurrentUser();
            if(view.getTag() instanceof Photo && user.getPhotoEntries().size() > 0) {
                Photo photo = (Photo) view.getTag();
                getFragmentMediator().showOwnPhotosPager(photo.getPhotoId());
            }
        }
    };

    @Override
    protected void animateBottomMenu() {
    }

    protected abstract int getCurrentSelectedPhotoIndex();

    protected abstract void setCurrentSelectedPhotoIndex(int newIndex);

    @Override
    protected void updatePhotos() {
        // The id and index are read before super replaces photoEntries, so the old selection can
        // be looked up in the new list.
        String photoId = getCurrentSelectedPhotoId();
        int selectedPhotoIndex = getCurrentSelectedPhotoIndex();
        super.updatePhotos();
        if (photoId != null) {
            updateSelectedPhoto(photoId,selectedPhotoIndex);
        }
     }

    protected String getCurrentSelectedPhotoId() {
        String currentPhotoId = null;
        int selectedPhotoIndex = getCurrentSelectedPhotoIndex();
        // Returns null when the index is past the end of the list, and then no reselection
        // happens.
        if (photoEntries != null && photoEntries.size() > selectedPhotoIndex) {
            currentPhotoId = photoEntries.get(selectedPhotoIndex).getPhotoId();
        }
        return currentPhotoId;
    }

    protected void updateSelectedPhoto(String selectedPhotoId, int currentIndex) {
        int newIndex = -1;
        for (int i = 0; i < photoEntries.size(); i++) {
            if(selectedPhotoId.equals(photoEntries.get(i).getPhotoId())) {
                newIndex = i;
                break;
            }
        }
        // When the photo is gone, the next index is taken, capped at the last. For example,
        // [A,B,C] with A at 0 deleted leaves [B,C] and selects 1 (C). An empty list gives -1.
        if(newIndex == -1) {
            // select next or last
            newIndex = currentIndex;
            if(newIndex >= (photoEntries.size() - 1)) {
                newIndex = photoEntries.size() - 1;
            } else {
                newIndex++;
            }
        }
        setCurrentSelectedPhotoIndex(newIndex);
    }

    @Override
    protected Fragment getFragmentToProcessPhotoUpload() {
        // Capture, pick and crop results go to the parent fragment instead of this one.
        return getParentFragment();
    }

    @Override
    protected void initEmptyView() {
        // Skips the base class's bottom-margin adjustment.
        emptyView = getView().findViewById(R.id.own_photos_empty_view);
    }

    @Override
    protected void checkLogin() {
    }
}
