/*
 * Preloads photos for a list of users that are shown one at a time, with a per-user photo pager.
 * onUserIndexChanged cancels loads for users before the current one, then loads the current user's
 * first photos, then the main photo of the next users. onPhotoChanged loads the photos that follow
 * inside one user. indexUrlMap links each user index to the last URL it started, so cancelling
 * goes by index.
 */
package com.galbeto.sdk.util.images;

import com.galbeto.sdk.util.Debug;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tn.phoenix.api.data.LikeOrNotUser;
import tn.phoenix.api.data.Photo;

public class LikeOrNotImagePreloader extends BaseImagePreloader {
    private final String TAG = "LikeOrNotImagePreloader";
    private List<LikeOrNotUser> users;
    private int USERS_PRELOAD_OFFSET = 3;
    private int FIRST_USER_PHOTOS_PRELOAD_OFFSET = 2;
    private int NEXT_USER_PHOTOS_PRELOAD_OFFSET = 3;
    /**
     * Keyed by user index in ascending order. Only one URL is held per index, so a later load for
     * the same user replaces the earlier URL here, although that load stays in preloadingImages.
     */
    private Map<Integer, String> indexUrlMap = new LinkedTreeMap<>();

    public LikeOrNotImagePreloader(List<LikeOrNotUser> users) {
        this.users = users;
    }

    public void onUserIndexChanged(int currentUserIndex) {
        // With an empty list, nothing is done; otherwise currentUserIndex must be a valid index,
        // or users.get throws.
        if (!users.isEmpty()) {
            cancelPrevLoadings(currentUserIndex);
            preloadFirstUserPhotos(currentUserIndex);
            loadNextUsers(currentUserIndex);
        }
    }

    private void cancelPrevLoadings(int currentUserIndex) {
        Iterator<Map.Entry<Integer, String>> mapIterator = indexUrlMap.entrySet().iterator();
        while (mapIterator.hasNext()) {
            Map.Entry<Integer, String> indexUrlPair = mapIterator.next();
            int userIndex = indexUrlPair.getKey();
            // Only users before the current one are cancelled, so loads for the current and later
            // users keep running.
            if (userIndex < currentUserIndex) {
                cancelPreloading(indexUrlMap.get(userIndex));
                mapIterator.remove();
            }
        }
    }

    private void loadNextUsers(int currentUserIndex) {
        Debug.logD(getLogTag(), "loadNextUsers() currentUserIndex=" + currentUserIndex);
        // For example, with current index 4 in 10 users, subList(5, 7) gives users 5 and 6. With
        // current index 9, fromIndex is clamped to 9, so the current user's main photo is
        // requested again; that is skipped when it is already in memory.
        int fromIndex = currentUserIndex + 1;
        int toIndex = currentUserIndex + USERS_PRELOAD_OFFSET;
        fromIndex = Math.min(fromIndex, users.size() - 1);
        toIndex = Math.min(toIndex, users.size());
        List<LikeOrNotUser> preloadingUsers = users.subList(fromIndex, toIndex);
        for (int i = 0; i < preloadingUsers.size(); i++) {
            LikeOrNotUser preloadingUser = preloadingUsers.get(i);
            List<Photo> photos = preloadingUser.getPhotos();
            if (photos != null && !photos.isEmpty()) {
                Photo mainPhoto = photos.get(0);
                // indexOf gives the index of the first equal user in the list. Only the first
                // photo of each next user is preloaded.
                loadUrl(users.indexOf(preloadingUser), mainPhoto.getFullSizeUrl());
            }
        }
    }

    private void preloadFirstUserPhotos(int currentUserIndex) {
        Debug.logD(getLogTag(), "preloadFirstUserPhotos");
        LikeOrNotUser currentUser = users.get(currentUserIndex);
        List<Photo> photos = currentUser.getPhotos();
        // Loads at most the first two photos, and none when the photo list is null.
        for (int i = 0; photos != null && i < photos.size() && i < FIRST_USER_PHOTOS_PRELOAD_OFFSET; i++) {
            Photo photo = photos.get(i);
            loadUrl(currentUserIndex, photo.getFullSizeUrl());
        }
    }

    /**
     * for loading next photos of user on his side photo scroll
     */
    public void onPhotoChanged(int currentUserIndex, int currentPhotoIndex) {
        // Needs a non-empty photo list for this user. With no photos, fromIndex becomes -1 and
        // subList throws. For example, at photo 0 of 5, photos 1 and 2 load; at the last photo 4,
        // only photo 4 itself is requested.
        LikeOrNotUser currentUser = users.get(currentUserIndex);
        int fromIndex = currentPhotoIndex + 1;
        int toIndex = currentPhotoIndex + NEXT_USER_PHOTOS_PRELOAD_OFFSET;
        fromIndex = Math.min(fromIndex, currentUser.getPhotos().size() - 1);
        toIndex = Math.min(toIndex, currentUser.getPhotos().size());
        List<Photo> preloadingPhotos = currentUser.getPhotos().subList(fromIndex, toIndex);
        for (Photo preloadingPhoto : preloadingPhotos) {
            loadUrl(currentUserIndex, preloadingPhoto.getFullSizeUrl());
        }
        Debug.logD(getLogTag(), "onPhotoChanged userIndex=" + currentUserIndex + " currentPhotoIndex=" + currentPhotoIndex + " preloadCount=" + preloadingPhotos.size());
    }

    /**
     * The index is recorded only when the base class actually started a load, not when the URL was
     * already in memory.
     */
    private void loadUrl(int userIndex, String url) {
        if (super.loadUrl(url)) {
            indexUrlMap.put(userIndex, url);
            Debug.logD(TAG, "loadUrl index=" + userIndex + " url=" + url);
        }
    }

    @Override
    public void stopAllPreloads() {
        // The index map is cleared as well, because every load it refers to has just been
        // cancelled.
        super.stopAllPreloads();
        indexUrlMap.clear();
    }

}
