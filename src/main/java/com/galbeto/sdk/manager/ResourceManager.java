/*
 * Loads remote images into views through the Universal Image Loader singleton and turns emoji
 * characters in text into drawable spans. The constructor sets up the loader once with a
 * downloader that sends headers, builds three display-option sets, and resets those headers
 * whenever the network manager reports a token refresh or the event bus delivers current-user
 * info. Requests from a ProgressImageSwitcher tag its ImageView with the switcher, so the shared
 * listener can move it between loading and normal states and fade in URLs not yet shown. Smaller
 * helpers track loaded links, pick a photo size from screen width and connection speed, and look
 * up disk-cached files.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.model.MemoryListener;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.ProgressImageSwitcher;
import com.galbeto.sdk.ui.widget.emojismile.Emotion;
import com.galbeto.sdk.util.Debug;
import com.galbeto.sdk.util.ImageDownloaderWithHeaders;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import tn.phoenix.api.PhotoSize;
import tn.phoenix.api.actions.RefreshTokenAction;
import tn.phoenix.api.data.Photo;

/**
 * Registered as a low-memory listener, a server-action receiver for token refreshes and an
 * event-bus subscriber, so one instance is meant to live alongside the application.
 */
public class ResourceManager implements MemoryListener {

    /**
     * Shared by every switcher-based request; it reads the view's tag as a ProgressImageSwitcher,
     * so it must only be used with views tagged by getTaggedImageView.
     */
    private AnimatedDisplayListener imageLoaderListener;

    /**
     * Options for preview and full-size photos: memory and disk caching, RGB_565 bitmaps, view
     * reset before loading, power-of-two subsampling.
     */
    private DisplayImageOptions options;
    /**
     * Same as options but with no scaling, used for bitmap-only loads and non-stretched display.
     */
    private DisplayImageOptions nonStretchOptions;
    /**
     * Scales to the exact view size; unlike the other two sets it does not reset the view before
     * loading, so the previous bitmap stays visible until the new one arrives.
     */
    private DisplayImageOptions exactlyStretchedOptions;

    /**
     * Plain HashSet with no synchronization, filled only by addImageToLoadedList and never cleared
     * here.
     */
    private Set<String> loadedImages = new HashSet<String>();
    private NetworkManager networkManager;

    /**
     * Synchronized because the loader's listener callbacks and clearDisplayedImagesList may touch
     * it from different places; a URL stays here until clearDisplayedImagesList is called.
     */
    private List<String> displayedImagesUrls;
    private List<Emotion> smileRegistryPhoenix;
    private ImageDownloaderWithHeaders imageDownloader;

    private DatingApplication application;

    private final Context context;

    /**
     * The order matters: initImageLoader creates imageDownloader, so the headers can only be set
     * after it, and the server-action and bus registrations later refresh those same headers.
     */
    public ResourceManager(Context context) {
        displayedImagesUrls = Collections.synchronizedList(new LinkedList<String>());
        imageLoaderListener = new AnimatedDisplayListener();
        this.context = context;
        application = (DatingApplication) context.getApplicationContext();
        networkManager = application.getNetworkManager();
        networkManager.registerServerAction(this, RefreshTokenAction.class);
        initSmiles();
        initImageLoader();
        imageDownloader.setHeadersList(networkManager.getHeaders());
        application.getEventBus().register(this, BusEventCurrentUserInfoReceived.class);
    }

    /**
     * Runs on a token refresh, so later image downloads carry the new headers rather than the ones
     * captured at startup.
     */
    private void onServerAction(RefreshTokenAction refreshTokenAction) {
        imageDownloader.setHeadersList(networkManager.getHeaders());
    }

    /**
     * Current-user info can change the network manager's headers, so the downloader copies them
     * again.
     */
    public void onEvent(BusEventCurrentUserInfoReceived e){
        imageDownloader.setHeadersList(networkManager.getHeaders());
    }

    /**
     * Calls ImageLoader.init on the process-wide singleton, so every other request in this class
     * depends on this having run in the constructor.
     */
    private void initImageLoader() {
        imageDownloader = new ImageDownloaderWithHeaders(context);
        File cacheDir = StorageUtils.getCacheDirectory(context);
        // Uses half the cores when there are two or more, by integer division: 8 cores give 4
        // threads, 3 give 1, and a single core stays at 1.
        int threadCount = Runtime.getRuntime().availableProcessors();
        if(threadCount >= 2){
            threadCount = threadCount / 2;
        }
        // The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes, file names are MD5
        // hashes of the URI, and the memory cache holds bitmaps by weak reference.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(threadCount)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .imageDownloader(imageDownloader)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheSize(50 * 1024 * 1024)
                .memoryCache(new WeakMemoryCache())
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();
        ImageLoader.getInstance().init(config);
        ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .delayBeforeLoading(0)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        optionsBuilder.imageScaleType(imageScaleType);
        options = optionsBuilder.build();
        // imageScaleType is reused as a scratch variable; each builder takes its value at the
        // moment it is set, so reassigning it does not affect options already built.
        imageScaleType = ImageScaleType.NONE;
        DisplayImageOptions.Builder nonStretchBuilder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .delayBeforeLoading(0)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(imageScaleType);
        nonStretchOptions = nonStretchBuilder.build();

        imageScaleType = ImageScaleType.EXACTLY_STRETCHED;
        DisplayImageOptions.Builder exactlyStretched = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .delayBeforeLoading(0)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(imageScaleType);
        exactlyStretchedOptions = exactlyStretched.build();
    }

    @Override
    public void onLowMemory() {
        System.gc();
    }

    /**
     * Tags the switcher's ImageView first so AnimatedDisplayListener can find the switcher when
     * loading starts, fails or completes.
     */
    public void requestImage(ProgressImageSwitcher imageSwitcher, String url) {
        ImageView imageView = getTaggedImageView(imageSwitcher);
        requestImage(imageView, url, imageLoaderListener);
    }

    /**
     * Passing imageLoaderListener here with an untagged view would fail its cast, so callers
     * supply their own listener unless the view was tagged.
     */
    public void requestImage(ImageView imageView, String url, ImageLoadingListener l){
        ImageLoader.getInstance().displayImage(url, imageView, exactlyStretchedOptions, l);
    }

    /**
     * Loads the bitmap without binding it to a view; the result reaches only the listener.
     */
    public void requestBitmap(String url, ImageLoadingListener listener){
        ImageLoader.getInstance().loadImage(url, nonStretchOptions, listener);
    }

    /**
     * Stores the switcher as the view's tag, overwriting any earlier tag, which every
     * BaseImageLoadingListener callback depends on.
     */
    private ImageView getTaggedImageView(ProgressImageSwitcher imageSwitcher) {
        ImageView imageView = imageSwitcher.getImageView();
        imageView.setTag(imageSwitcher);
        return imageView;
    }

    public void requestPhotoPreview(ProgressImageSwitcher imageSwitcher, Photo photo) {
        requestPhotoPreview(imageSwitcher, photo, imageLoaderListener);
    }

    /**
     * A null photo or empty preview URL does nothing at all: no request is made and the switcher's
     * state is left as it was.
     */
    public void requestPhotoPreview(ProgressImageSwitcher imageSwitcher, Photo photo, ImageLoadingListener imageLoadingListener) {
        if (photo != null && !TextUtils.isEmpty(photo.getPreviewUrl())) {
            ImageLoader.getInstance().displayImage(photo.getPreviewUrl(), getTaggedImageView(imageSwitcher), options, imageLoadingListener);
        }
    }

    /**
     * Without a user or vCard, the view is cleared and shown as loading, and the network manager
     * is asked for the user's info; the image is not requested on this call.
     */
    public void requestPhotoPreview(User user, ProgressImageSwitcher imageSwitcher, ImageLoadingListener imageLoadingListener) {
        if (user != null && user.getVCard() != null) {
            Photo photo = user.getVCard().getPhoto();
            requestPhotoPreview(imageSwitcher, photo, imageLoadingListener);
        } else {
            imageSwitcher.getImageView().setImageDrawable(null);
            imageSwitcher.setCurrentStateLoading();
            imageSwitcher.invalidate();
            Debug.logD("ResourceManager", "requestImage: user is null: " + user);
            networkManager.requestUserInfo(user, "ResourceManager.requestPhotoPreview");
        }
    }

    public void requestPhotoFullSize(ProgressImageSwitcher imageSwitcher, Photo photo) {
        ImageView imageView = getTaggedImageView(imageSwitcher);
        requestPhotoFullSize(imageView, photo);
    }

    /**
     * Uses no listener, so the view needs no tag; photo must not be null, since its URL is read
     * directly.
     */
    public void requestPhotoFullSize(ImageView imageView, Photo photo) {
        ImageLoader.getInstance().displayImage(photo.getFullSizeUrl(), imageView, options);
    }

    /**
     * Fades in only the first time a URL completes since the list was last cleared; for a URL
     * already in the list it sets the bitmap directly. The URL is appended on each completion,
     * then the base class returns the switcher to its normal state.
     */
    private class AnimatedDisplayListener extends BaseImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ProgressImageSwitcher progressImageView = (ProgressImageSwitcher) view.getTag();
                ImageView imageView = progressImageView.getImageView();
                // Checked before the add below, so the first completion of a URL counts as a first
                // display and later ones do not.
                boolean firstDisplay = !displayedImagesUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 300);
                } else {
                    imageView.setImageBitmap(loadedImage);
                }
                displayedImagesUrls.add(imageUri);
            }
            super.onLoadingComplete(imageUri, view, loadedImage);
        }
    }

    /**
     * Maps loader callbacks onto the switcher stored in the view's tag: loading on start, normal
     * on both completion and failure, so a failed load stops showing progress.
     */
    private class BaseImageLoadingListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ProgressImageSwitcher imageSwitcher = (ProgressImageSwitcher) view.getTag();
            imageSwitcher.setCurrentStateNormal();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            Debug.logE("ResourceManager", "Loading failed. Reason: " + failReason.getCause());
            ProgressImageSwitcher imageSwitcher = (ProgressImageSwitcher) view.getTag();
            imageSwitcher.setCurrentStateNormal();
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            ProgressImageSwitcher imageSwitcher = (ProgressImageSwitcher) view.getTag();
            imageSwitcher.setCurrentStateLoading();
        }
    }

    public void requestNotStretchedPhoto(ImageView imageView, String url,  ImageLoadingListener imageLoadingListener) {
        ImageLoader.getInstance().displayImage(url, imageView, nonStretchOptions, imageLoadingListener);
    }

    /**
     * Clearing makes every URL count as a first display again, so the next load of each one fades
     * in.
     */
    public void clearDisplayedImagesList() {
        displayedImagesUrls.clear();
    }

    /**
     * Each entry pairs a Unicode sequence, a bracketed key and a drawable resource; list order is
     * kept, so the first matching entry wins in getResourceIdByServerKey.
     */
    private void initSmiles() {
        smileRegistryPhoenix = new ArrayList<Emotion>();
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDE09", "[wink]", R.drawable.wink));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDE0F", "[smirk]", R.drawable.smirk));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDE0E", "[sunglasses]", R.drawable.sunglasses));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDE04", "[smile]", R.drawable.smile));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDE06", "[laughing]", R.drawable.laughing));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDE0A", "[blush]", R.drawable.blush));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDE1B", "[stuck_out_tongue]", R.drawable.stuck_out_tongue));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDE07", "[innocent]", R.drawable.innocent));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDE36", "[no_mouth]", R.drawable.no_mouth));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDE15", "[confused]", R.drawable.confused));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDE24", "[triumph]", R.drawable.triumph));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDE31", "[scream]", R.drawable.scream));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDE1F", "[worried]", R.drawable.worried));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDE22", "[cry]", R.drawable.cry));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDE20", "[smile_angry]", R.drawable.smile_angry));

        smileRegistryPhoenix.add(new Emotion("\uD83D\uDC4D", "[like]", R.drawable.like));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDC4E", "[dislike]", R.drawable.dislike));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDC4F", "[clap]", R.drawable.clap));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDC4C", "[ok_hand]", R.drawable.ok_hand));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDC4B", "[wave]", R.drawable.wave));
        smileRegistryPhoenix.add(new Emotion("\uD83C\uDF82", "[birthday]", R.drawable.birthday));
        smileRegistryPhoenix.add(new Emotion("\uD83C\uDF7A", "[smile_beer]", R.drawable.smile_beer));

        smileRegistryPhoenix.add(new Emotion("\uD83D\uDE47", "[bow]", R.drawable.bow));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDD52", "[clock1130]", R.drawable.clock1130));
        smileRegistryPhoenix.add(new Emotion("\u26C5", "[cloud]", R.drawable.cloud));
        smileRegistryPhoenix.add(new Emotion("\u2615", "[coffee]", R.drawable.coffee));
        smileRegistryPhoenix.add(new Emotion("\uD83C\uDF54", "[hamburger]", R.drawable.hamburger));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDE49", "[hear_no_evil]", R.drawable.hear_no_evil));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDC96", "[heart]", R.drawable.heart));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDC8B", "[kiss]", R.drawable.kiss));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDCB0", "[moneybag]", R.drawable.moneybag));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDCAA", "[muscle]", R.drawable.muscle));
        smileRegistryPhoenix.add(new Emotion("\uD83C\uDFB5", "[musical_note]", R.drawable.musical_note));
        smileRegistryPhoenix.add(new Emotion("\uD83C\uDF39", "[rose]", R.drawable.rose));
        smileRegistryPhoenix.add(new Emotion("\uD83C\uDF1F", "[star]", R.drawable.star));
        smileRegistryPhoenix.add(new Emotion("\u2600", "[sunny]", R.drawable.sunny));
        smileRegistryPhoenix.add(new Emotion("\uD83D\uDCAD", "[thought_balloon]", R.drawable.thought_balloon));
        smileRegistryPhoenix.add(new Emotion("\uD83C\uDF79", "[tropical_drink]", R.drawable.tropical_drink));
    }

    /**
     * Returns the live list, so changes made by callers affect later lookups.
     */
    public List<Emotion> getSmileRegistryPhoenix() {
        return smileRegistryPhoenix;
    }
    /**
     * Scans in order and returns the first entry whose server key equals the given key, or -1 when
     * none matches; an empty registry also gives -1, and each entry's server key must be non-null
     * for the equals call.
     */
    public int getResourceIdByServerKey(List<Emotion> registry, String serverKey) {
        for (Emotion emotion : registry) {
            if (emotion.getServerKey().equals(serverKey)) {
                return emotion.getResourceId();
            }
        }
        return -1;
    }

    /**
     * Marks matching characters in place with ImageSpans; the text itself is unchanged, so
     * copying, length and indexes stay as they were.
     */
    public void emotifyUnicodeSpannable(final Context context, final Spannable spannable) {
        String text = spannable.toString();
        // Steps one char at a time rather than one code point at a time, while each candidate
        // symbol spans a whole code point starting at i.
        for (int i = 0; i < text.length(); i++) {
            // offsetByCodePoints(i, 1) gives the end of the code point starting at i: i + 2 when a
            // surrogate pair starts there, i + 1 otherwise. The trim drops whitespace, so a space
            // becomes an empty string and matches nothing.
            String symbol =  text.subSequence(i, text.offsetByCodePoints(i, 1)).toString().trim();
            int emoticonDrawableResourceId = getResourceIdByServerKey(getSmileRegistryPhoenix(), symbol);
            if (emoticonDrawableResourceId != -1) {
                ImageSpan is = new ImageSpan(context, emoticonDrawableResourceId, ImageSpan.ALIGN_BOTTOM);
                // The span covers exactly the matched code point, and EXCLUSIVE_EXCLUSIVE keeps
                // text typed next to it from being drawn inside the span.
                spannable.setSpan(is, i, text.offsetByCodePoints(i, 1),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public void addImageToLoadedList(String link) {
        loadedImages.add(link);
    }

    /**
     * Only reports links recorded through addImageToLoadedList, not what the image loader has
     * actually cached.
     */
    public boolean isImageWasLoaded(String link) {
        return loadedImages.contains(link);
    }

    /**
     * Width thresholds are inclusive: 320 px gives SMALL, 700 gives NORMAL, 1000 gives LARGE, and
     * anything wider gives XLARGE.
     */
    public PhotoSize getSearchPhotoSize() {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        PhotoSize size;
        final int px = metrics.widthPixels;
        if (px <= 320) {
            size = PhotoSize.SMALL;
        } else if (px <= 700) {
            size = PhotoSize.NORMAL;
        } else if (px <= 1000) {
            size = PhotoSize.LARGE;
        } else {
            size = PhotoSize.XLARGE;
        }
        // A slow connection moves one constant back in declaration order, clamped at SMALL's
        // ordinal: a 720 px screen goes from LARGE to the constant declared before it, while SMALL
        // stays SMALL.
        if(networkManager.isSlowConnection()){
            int newSize = size.ordinal() - 1;
            newSize = Math.max(newSize, PhotoSize.SMALL.ordinal());
            size = PhotoSize.values()[newSize];
        }
        return size;
    }

    /**
     * Looks only in the disk cache under the full-size URL and never starts a download; it returns
     * null when the file is not cached, and photo must not be null.
     */
    public Uri getUriForDiskCache(Photo photo){
        String url = photo.getFullSizeUrl();
        File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
        if(file != null){
            return Uri.fromFile(file);
        }
        return null;
    }
}
