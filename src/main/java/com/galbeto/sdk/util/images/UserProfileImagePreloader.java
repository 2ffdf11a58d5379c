/*
 * Preloads every photo of one user profile through the base preloader and logs how many photos had
 * to be fetched and how many were already in memory.
 */
package com.galbeto.sdk.util.images;

import com.galbeto.sdk.model.User;
import com.galbeto.sdk.util.Debug;

import java.util.List;

import tn.phoenix.api.data.Photo;

public class UserProfileImagePreloader extends BaseImagePreloader {
    private final String TAG = "UserProfileImagePreloader";

    public void loadUser(User user) {
        List<Photo> photos = user.getPhotoEntries();
        int imagesToLoadCount = 0;
        for (Photo photo : photos) {
            String imageUrl = photo.getFullSizeUrl();
            // loadUrl returns false when the photo is already in the memory cache, so only new
            // loads are counted.
            if (loadUrl(imageUrl)) {
                imagesToLoadCount++;
            }
        }
        Debug.logD(TAG, "loadUser() imagesToLoadCount=" + imagesToLoadCount + " alreadyInCache=" + (user.getPhotoEntries().size() - imagesToLoadCount));
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
