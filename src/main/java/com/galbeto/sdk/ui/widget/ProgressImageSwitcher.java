/*
 * Shows an image loaded from a URL and swaps it with a progress indicator while loading.
 * Attributes set the image background, the scale type and the layout to inflate; init looks up the
 * progress views, the image view and the resource manager. requestBitmap starts a load for each
 * new URL. The listener then switches to the loading state, which hides and releases the current
 * drawable, or to the normal state, which shows the image. A URL's first display fades in, and an
 * exception while drawing falls back to the loading state.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.ResourceManager;
import com.galbeto.sdk.util.Debug;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import tn.phoenix.api.data.Photo;

public class ProgressImageSwitcher extends RelativeLayout {
    private final String TAG = "ProgressImageSwitcher";

    private static final int STATE_NORMAL = 1;
    private static final int STATE_LOADING = 2;
    /**
     * Starts in the loading state, so updateBounds does not resize until a load completes.
     */
    private int currentState = STATE_LOADING;

    private int progressBarWidth = 30;
    private int progressBarHeight = 30;
    private View progressBar;
    private int loadingImageResId;
    private ImageView progressImage;
    private int loadingTextResId;
    private TextView progressText;
    private ImageView imageView;

    protected Photo photo;
    protected String loadUrl;

    protected ResourceManager resourceManager;

    /**
     * When set, the next onLayout recomputes the height from the drawable's aspect ratio.
     */
    boolean shouldUpdateBounds;

    protected int imageBackgroundId;
    protected int imageScaleTypeId;

    private int layoutId;

    private boolean imageIsNew = false;

    /**
     * Indexed by the android:scaleType attribute value; the order matches the enum's ordinals, so
     * setScaleType can store ordinal() and init can map it back.
     */
    private static final ImageView.ScaleType[] sScaleTypeArray = {ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE};

    public ProgressImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttrs(attrs);
        init();
        // A ViewGroup skips onDraw by default; this turns it back on so that the onDraw guard
        // runs.
        setWillNotDraw(false);
    }

    private void readAttrs(AttributeSet attrs) {
        // In edit mode no attributes are read and init inflates nothing, so no child views exist
        // there.
        if (!isInEditMode()) {
            parseAttrs(attrs);
        }
    }

    /**
     * One can override this method to parse his attrs.
     */
    protected void parseAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressImageSwitcher);
        try {
            progressBarWidth = (int) a.getDimension(R.styleable.ProgressImageSwitcher_progress_bar_width, progressBarWidth);
            progressBarHeight = (int) a.getDimension(R.styleable.ProgressImageSwitcher_progress_bar_height, progressBarHeight);

            imageBackgroundId = a.getResourceId(R.styleable.ProgressImageSwitcher_android_background, getDefaultBackgroundId());
            // Defaults to CENTER_CROP, ordinal 6.
            imageScaleTypeId = a.getInt(R.styleable.ProgressImageSwitcher_android_scaleType, ImageView.ScaleType.CENTER_CROP.ordinal());
            layoutId = a.getResourceId(R.styleable.ProgressImageSwitcher_layoutId, getDefaultLayoutId());
        } finally {
            a.recycle();
        }
    }

    protected int getDefaultBackgroundId() {
        return android.R.color.transparent;
    }

    protected int getDefaultLayoutId() {
        return R.layout.progress_image_switcher;
    }

    protected void init() {
        if (!isInEditMode()) {

            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = li.inflate(layoutId, this, true);

            progressBar = view.findViewById(com.galbeto.sdk.R.id.progress_for_switch);
            progressBar.setClickable(false);
            imageView = (ImageView) findViewById(com.galbeto.sdk.R.id.image_for_switch);

            // Goes to the override below, which sets the background on the inner image view, not
            // on this container.
            setBackgroundResource(imageBackgroundId);
            imageView.setScaleType(sScaleTypeArray[imageScaleTypeId]);

            progressImage = (ImageView) findViewById(com.galbeto.sdk.R.id.progress_image);
            progressText = (TextView) findViewById(com.galbeto.sdk.R.id.progress_text);

            DatingApplication application = (DatingApplication) getContext().getApplicationContext();
            resourceManager = application.getResourceManager();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        recycle();
    }

    public void recycle() {
        // Detaching the callback and clearing the image releases the old drawable from the view;
        // this runs on every switch to the loading state.
        if (imageView.getDrawable() != null) {
            imageView.getDrawable().setCallback(null);
            imageView.setImageDrawable(null);
            imageView.setImageBitmap(null);
        }
    }

    public void updateBounds() {
        shouldUpdateBounds = false;
        // Resizes only when there is a drawable and the state is normal; otherwise both dimensions
        // fall back to wrap_content.
        if (getImageView().getDrawable() != null && currentState != STATE_LOADING) {
            int bWidth = getImageView().getDrawable().getIntrinsicWidth();
            int bHeight = getImageView().getDrawable().getIntrinsicHeight();

            // The height is the width times the height-to-width ratio, e.g. a 400×300 drawable in
            // an 800 px wide view gives 0.75 and a 600 px height.
            float bAspect = (float) bHeight / (float) bWidth;

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = (int) (getWidth() * bAspect);
            setLayoutParams(layoutParams);
            requestLayout();
        } else {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The resize requests another layout pass, and updateBounds clears the flag first so the
        // resize does not repeat on every pass.
        if (shouldUpdateBounds) {
            updateBounds();
        }
        imageIsNew = false;
        super.onLayout(changed, l, t, r, b);
    }

    public void setCurrentStateLoading() {
        currentState = STATE_LOADING;
        progressBar.setVisibility(View.VISIBLE);
        // The extra progress image and text are shown only if a resource was set for them.
        if (loadingImageResId != 0) {
            progressImage.setVisibility(View.VISIBLE);
        }
        if (loadingTextResId != 0) {
            progressText.setVisibility(View.VISIBLE);
        }
        // INVISIBLE keeps the image view's space, so the container does not collapse while
        // loading.
        imageView.setVisibility(View.INVISIBLE);
        recycle();
    }

    public void setCurrentStateNormal() {
        currentState = STATE_NORMAL;
        progressBar.setVisibility(View.INVISIBLE);
        if (progressImage != null) {
            progressImage.setVisibility(View.INVISIBLE);
        }
        // The text is hidden only once a text resource has been set; setProgressText shows it at
        // once.
        if (progressText != null && loadingTextResId != 0) {

            progressText.setVisibility(View.INVISIBLE);
        }
        imageView.setVisibility(View.VISIBLE);
    }

    public void setCurrentState(int newState) {
        // Values other than the two state constants are ignored.
        switch (newState) {
            case STATE_NORMAL:
                setCurrentStateNormal();
                break;
            case STATE_LOADING:
                setCurrentStateLoading();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Debug.logD(TAG, "onRestoreInstanceState: " + state);
        super.onRestoreInstanceState(state);
    }

    public int getCurrentState() {
        return currentState;
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A draw that throws is swallowed and the view switches to loading, which also releases
        // the drawable.
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            Debug.logD(TAG, "on exception");
            setCurrentState(STATE_LOADING);
        }


    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn here, so their draw failures are caught here as well.
        try {
            super.dispatchDraw(canvas);
        } catch (RuntimeException e) {
            Debug.logD(TAG, "on exception");
            setCurrentState(STATE_LOADING);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Stores the id and applies it only to the image view; the container's own background is
        // not changed by this call.
        imageBackgroundId = resid;
        imageView.setBackgroundResource(resid);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // Stored as an ordinal so that setBitmapToCenter can apply it again; the null check covers
        // calls made before init or in edit mode.
        imageScaleTypeId = scaleType.ordinal();
        if (imageView != null) {
            imageView.setScaleType(scaleType);
        }
    }

    public void setBitmapToCenter(Bitmap bitmap) {
        // Applies the stored scale type again before the optional fade.
        getImageView().setScaleType(sScaleTypeArray[imageScaleTypeId]);

        // The fade runs only the first time a URL is displayed. Completion adds the URL to the
        // loaded list after this runs, so the fade applies at most once per URL.
        if (!resourceManager.isImageWasLoaded(loadUrl)) {
            FadeInBitmapDisplayer.animate(imageView, 300);
        }
    }

    /**
     * Null photos are ignored; the photo is kept because the completion step needs a non-null
     * photo.
     */
    public void bindSmallPhoto(Photo photo) {
        if (photo != null) {
            this.photo = photo;
            requestBitmap(photo.getPreviewUrl());
        }
    }

    /**
     * Unlike the Photo overloads this leaves photo as it was, so the completion step runs only if
     * a photo was bound earlier.
     */
    public void bindSmallPhoto(String photoUrl) {
        if (!TextUtils.isEmpty(photoUrl)) {
            requestBitmap(photoUrl);
        }
    }

    public void bindLargePhoto(Photo photo) {
        if (photo != null) {
            this.photo = photo;
            requestBitmap(photo.getFullSizeUrl());
        }
    }

    public void requestPhoto(Photo photo) {
        requestPhoto(photo, false);
    }

    /**
     * Picks the preview or the full-size URL; the one-argument form asks for full size.
     */
    public void requestPhoto(Photo photo, boolean isPreview) {
        String imageUrl;

        if (isPreview) {
            imageUrl = photo.getPreviewUrl();
        } else {
            imageUrl = photo.getFullSizeUrl();
        }

        this.photo = photo;
        requestBitmap(imageUrl);
    }

    protected void requestBitmap(String url) {
        // A URL equal to the last requested one is not loaded again, so binding the same photo
        // twice keeps the current image.
        if (!url.equals(loadUrl)) {
            loadUrl = url;

            setCurrentStateLoading();

            // The listener from getImageLoaderListener receives the started, complete, failed and
            // cancelled callbacks for this load.
            resourceManager.requestNotStretchedPhoto(imageView, url, getImageLoaderListener());
        }
    }

    protected ImageLoadingListener imageLoaderListener = new ImageLoadingListener() {
        @Override
        public void onLoadingCancelled(String arg0, View arg1) {
            // do nothing
        }

        @Override
        public void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
            onLoadingFailedProcess(imageUri, imageView, failReason);
        }

        @Override
        public void onLoadingStarted(String url, View view) {
            setCurrentStateLoading();
        }

        @Override
        public void onLoadingComplete(final String url, final View view, final Bitmap bitmap) {
            onLoadingCompleteProcess(url, view, bitmap);
        }

    };

    /**
     * Subclasses override this to react to failures; by default the view stays in the loading
     * state.
     */
    protected void onLoadingFailedProcess(String imageUri, View imageView, FailReason failReason) {
        // do nothing by default
    }

    protected void onLoadingCompleteProcess(final String url, final View view, final Bitmap bitmap) {
        setCurrentStateNormal();

        // A result for a URL other than the latest loadUrl, left over from a request that a newer
        // one replaced, is not applied, though the state still turns normal.
        if (this.photo != null && url != null && url.equals(loadUrl)) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    setBitmapToCenter(bitmap);
                    resourceManager.addImageToLoadedList(url);
                }
            });
        }
    }

    /**
     * Subclasses can return their own listener to change how loads are handled.
     */
    protected ImageLoadingListener getImageLoaderListener() {
        return imageLoaderListener;
    }

    public void setProgressImage(int resource) {
        loadingImageResId = resource;
        progressImage.setImageResource(resource);
    }

    public void setProgressText(int text) {
        // Storing the id makes later loading states show the text and normal states hide it.
        loadingTextResId = text;
        progressText.setText(text);
        progressText.setVisibility(View.VISIBLE);
    }

    public void setProgressBottomPadding(int val) {
        progressText.setPadding(0, 0, 0, val);
    }

    public void setProgressTextSize(int dimenId) {
        // The dimension is resolved to pixels and applied in pixel units, so it is not scaled a
        // second time.
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(dimenId));
    }

    public void setProgressTextColor(int color) {
        progressText.setTextColor(color);
    }
}
