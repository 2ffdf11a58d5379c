/*
 * Preloads images into the Universal Image Loader caches without any visible target. loadUrl
 * starts a load only when the URL has no memory-cache entry, using a NonViewAware dummy, and
 * records it in preloadingImages keyed by URL. The shared listener removes the entry when the load
 * completes, fails or is cancelled. Subclasses decide which URLs to load and cancel through
 * cancelPreloading or stopAllPreloads.
 */
package com.galbeto.sdk.util.images;

import android.graphics.Bitmap;
import android.view.View;

import com.galbeto.sdk.util.Debug;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseImagePreloader {
    /**
     * URL to the dummy target of each load still running. It is protected so subclasses can check
     * whether a URL is already in flight.
     */
    protected Map<String, ImageAware> preloadingImages = new HashMap<>();
    private ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            removeUrlFromPreloadingDummies(imageUri);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            removeUrlFromPreloadingDummies(imageUri);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            removeUrlFromPreloadingDummies(imageUri);
        }
    };
    /**
     * Images are kept in both memory and disk cache. RGB_565 uses 2 bytes per pixel and has no
     * alpha.
     */
    private DisplayImageOptions imagePreloadingOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .delayBeforeLoading(0)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * A zero-size target is shared by every dummy created in loadUrl.
     */
    private ImageSize targetImageSize = new ImageSize(0, 0);

    protected boolean loadUrl(String url) {
        // A URL is treated as loaded when any memory-cache key exists for it. Disk-only entries
        // still trigger a load, which brings them into memory.
        List<String> images = MemoryCacheUtils.findCacheKeysForImageUri(url, ImageLoader.getInstance().getMemoryCache());
        boolean needToLoad = images.isEmpty();
        if (needToLoad) {
            NonViewAware imageDummy = new NonViewAware(targetImageSize, ViewScaleType.CROP);
            ImageLoader.getInstance().displayImage(url, imageDummy, imagePreloadingOptions, imageLoadingListener);
            // Calling this twice for the same URL replaces the earlier dummy in the map, so only
            // the latest one can be cancelled later.
            preloadingImages.put(url, imageDummy);
        }
        return needToLoad;
    }

    protected void removeUrlFromPreloadingDummies(String imageUri) {
        preloadingImages.remove(imageUri);
        Debug.logD(getLogTag(), "removeUrlFromPreloadingDummies preloadingImagesSize=" + preloadingImages.size());
    }

    public void stopAllPreloads() {
        // Keys are copied first because cancelPreloading removes entries from the map during the
        // loop.
        List<String> imageUrlForCancel = new ArrayList<>(preloadingImages.keySet());
        for (String imageUrl : imageUrlForCancel) {
            cancelPreloading(imageUrl);
        }
        Debug.logD(getLogTag(), "stopAllPreloads()");
    }

    /**
     * Cancels the loader task bound to the dummy, then drops the URL from the map even if no dummy
     * was stored for it.
     */
    protected void cancelPreloading(String imageUrl) {
        ImageAware imageDummy = preloadingImages.get(imageUrl);
        if (imageDummy != null) {
            ImageLoader.getInstance().cancelDisplayTask(imageDummy);
        }
        preloadingImages.remove(imageUrl);
    }

    /**
     * Subclasses override this to change the tag used in the base class log lines.
     */
    protected String getLogTag() {
        return "BaseImagePreloader";
    }
}
