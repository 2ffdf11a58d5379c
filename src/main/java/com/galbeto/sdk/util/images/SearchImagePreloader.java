/*
 * Preloads user photos ahead of the scroll direction of a list. onScroll infers the direction from
 * changes in the first visible position. When the direction flips, it cancels loads outside the
 * visible range widened by one. When the first visible position moves, it loads a window of
 * positions beyond the visible edge and cancels tracked loads outside that window. setUsers must
 * be called before scrolling has any effect.
 */
package com.galbeto.sdk.util.images;

import com.galbeto.sdk.model.User;
import com.galbeto.sdk.util.Debug;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchImagePreloader extends BaseImagePreloader {
    private final String TAG = "SearchImagePreloader";
    private final int DIRECTION_FORWARD = 0;
    private final int DIRECTION_BACKWARD = 1;
    private List<User> users;
    private int STOP_PRELOAD_OFFSET = 1;
    private int START_PRELOAD_OFFSET = 5;
    /**
     * Starts at 0 with direction forward, so the first scroll past position 0 preloads forward.
     */
    private int lastFirstVisible;
    private int lastDirection = DIRECTION_FORWARD;
    /**
     * Maps each list position to the URL whose load it started, ordered by position. It is used to
     * cancel loads by range.
     */
    private LinkedTreeMap<Integer, String> indexUrlMap = new LinkedTreeMap<>();

    public void setUsers(List<User> users) {
        // Positions now refer to the new list, so the old index map is dropped. Loads already
        // started are not cancelled here.
        this.users = users;
        indexUrlMap.clear();
    }

    public void onScroll(int firstVisibleItem, int lastVisibleItem) {
        if (users != null && !users.isEmpty()) {
            // When firstVisibleItem has not moved, the previous direction is kept.
            int direction = lastDirection;
            if (firstVisibleItem > lastFirstVisible) {
                direction = DIRECTION_FORWARD;

            } else if (firstVisibleItem < lastFirstVisible) {
                direction = DIRECTION_BACKWARD;
            }
            if (direction != lastDirection) {
                // This runs before lastDirection is updated, and it trims loads to the visible
                // range ±1, so preloads from the old direction are cancelled.
                stopOffsetPreloading(firstVisibleItem, lastVisibleItem);
            }
            lastDirection = direction;
            if (firstVisibleItem != lastFirstVisible) {
                preloadNextUrls(firstVisibleItem, lastVisibleItem);
            }
            lastFirstVisible = firstVisibleItem;
        }

    }

    private void preloadNextUrls(int firstVisiblePosition, int lastVisiblePosition) {
        int startIndex = 0;
        int endIndex = 0;
        // Forward, with the last visible item at 10 and offset 5, covers positions 11..15.
        // Backward, with the first visible item at 20, covers 15..19.
        switch (lastDirection) {
            case DIRECTION_FORWARD: {
                startIndex = lastVisiblePosition + 1;
                endIndex = lastVisiblePosition + START_PRELOAD_OFFSET;
                break;
            }
            case DIRECTION_BACKWARD: {
                startIndex = firstVisiblePosition - START_PRELOAD_OFFSET;
                endIndex = firstVisiblePosition - 1;
                break;
            }
        }
        // The window is clamped into 0..size-1 and start is kept at or below end. For example,
        // forward with the last visible item at 49 of 50 gives 50..54, which becomes 49..49.
        // Backward with the first visible item at 2 gives -3..1, which becomes 0..1.
        startIndex = Math.max(startIndex, 0);
        endIndex = Math.max(endIndex, 0);
        endIndex = Math.min(endIndex, users.size() - 1);
        startIndex = Math.min(startIndex, endIndex);
        Debug.logD(TAG, "preloadNextUrls firstVisiblePosition=" + firstVisiblePosition + " startIndex = " + startIndex + " endIndex = " + endIndex);

        // Any tracked load outside the new window is cancelled before the new one starts, so at
        // most one window of preloads stays tracked.
        cancelPreloadingsOutOfRange(startIndex, endIndex);
        for (int i = startIndex; i <= endIndex; i++) {
            User user = users.get(i);
            // Each user must have a vCard with a photo, or this throws NullPointerException.
            String imageUrl = user.getVCard().getPhoto().getFullSizeUrl();
            // Skips URLs already in flight; the base loadUrl also skips URLs already in memory.
            if (!preloadingImages.containsKey(imageUrl)) {
                loadUrl(i, imageUrl);
            }
        }
    }

    private void loadUrl(int index, String url) {
        if (super.loadUrl(url)) {
            indexUrlMap.put(index, url);

            Debug.logD(TAG, "loadUrl index=" + index);
        }
    }

    private void stopOffsetPreloading(int firstVisiblePosition, int lastVisiblePosition) {
        Debug.logD(TAG, "stopOffsetPreloading");
        int startRange = firstVisiblePosition - STOP_PRELOAD_OFFSET;
        int endRange = lastVisiblePosition + STOP_PRELOAD_OFFSET;
        cancelPreloadingsOutOfRange(startRange, endRange);
    }

    /**
     * Both bounds are inclusive. Removal goes through the iterator so the map can change while it
     * is walked.
     */
    private void cancelPreloadingsOutOfRange(int startRange, int endRange) {
        Iterator<Map.Entry<Integer, String>> iterator = indexUrlMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, String> map = iterator.next();
            int key = map.getKey();
            if (!(key >= startRange && key <= endRange)) {
                cancelPreloading(map.getValue());
                iterator.remove();
            }
        }
    }

    /**
     * Sets how far past the visible edge preloading reaches. An offset of 1 preloads only the
     * single next position.
     */
    public void setStartPreloadOffset(int offset) {
        this.START_PRELOAD_OFFSET = offset;
    }

    @Override
    public void stopAllPreloads() {
        super.stopAllPreloads();
        indexUrlMap.clear();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
