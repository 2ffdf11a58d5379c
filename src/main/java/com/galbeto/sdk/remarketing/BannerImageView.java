/*
 * An ImageView that shows one remarketing banner. It pulls the first image source URL out of the
 * banner's HTML and asks the application's resource manager to load that URL into itself. On a
 * click it reports the banner to the remarketing manager and then calls any listener the host set.
 * Image load callbacks pass through a private listener to an optional external one, so a host can
 * swap or drop its listener without repeating the image request. clearBanner drops both the banner
 * and the image, so later clicks are no longer reported.
 */
package com.galbeto.sdk.remarketing;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galbeto.sdk.DatingApplication;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tn.phoenix.api.data.BannerListData;
import tn.phoenix.api.data.RemarketingBanner;

public class BannerImageView extends ImageView implements IRemarketingBannerContainer {
    private RemarketingBanner banner;
    private View.OnClickListener externalClickListener;
    private ImageLoadingListener externalImageLoadingListener;
    private DatingApplication application;

    /**
     * init installs this as the view's OnClickListener. A host that calls setOnClickListener would
     * replace it and stop click reporting, so hosts should use setBannerClickClickListener
     * instead. The banner click is reported before the external listener runs.
     */
    private View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(banner != null) {
                application.getRemarketingManager().onBannerClick(banner);
            }
            if(externalClickListener != null) {
                externalClickListener.onClick(v);
            }
        }
    };

    /**
     * This is the listener handed to the resource manager. It reads externalImageLoadingListener
     * at each callback, so a listener set or removed after requestImage still applies to callbacks
     * that arrive later.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if(externalImageLoadingListener != null) {
                externalImageLoadingListener.onLoadingStarted(imageUri, view);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if(externalImageLoadingListener != null) {
                externalImageLoadingListener.onLoadingFailed(imageUri, view, failReason);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if(externalImageLoadingListener != null) {
                externalImageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if(externalImageLoadingListener != null) {
                externalImageLoadingListener.onLoadingCancelled(imageUri, view);
            }
        }
    };

    public BannerImageView(Context context) {
        super(context);
        init();
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BannerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor runs this, and subclasses extend it and call super. The cast means the
     * view only works when the application object is a DatingApplication.
     */
    protected void init() {
        setClickable(true);
        setOnClickListener(bannerClickListener);
        application = (DatingApplication)getContext().getApplicationContext();
    }

    public void setImageLoadingListener(ImageLoadingListener imageLoadingListener) {
        externalImageLoadingListener = imageLoadingListener;
    }

    public void removeImageLoadingListener() {
        externalImageLoadingListener = null;
    }

    public void setBannerClickClickListener(View.OnClickListener clickListener) {
        externalClickListener = clickListener;
    }

    protected String getSrcAttribute() {
        // The pattern matches only the literal text <img src=" with a double quote and captures up
        // to the next quote. For example, <img src="b.png" alt> yields b.png, while single-quoted
        // or reordered attributes yield an empty string. Only the first match is used.
        Pattern pattern = Pattern.compile("<img src=\"([^\"]+)");
        Matcher matcher = pattern.matcher(banner.html);
        return matcher.find() ? matcher.group(1) : "";
    }

    public void bindBanner(RemarketingBanner banner) {
        // The banner must be stored first because getSrcAttribute reads the field. When no URL is
        // found, clearBanner resets the banner to null, so a click then reaches only the external
        // listener.
        this.banner = banner;
        String imageUrl = getSrcAttribute();
        if(!TextUtils.isEmpty(imageUrl)) {
            application.getResourceManager().requestImage(this, imageUrl, imageLoadingListener);
        } else {
            clearBanner();
        }
    }

    @Override
    public void bindBannerData(BannerListData bannerListData) {
        // An empty list leaves the previously bound banner and image unchanged.
        if(!bannerListData.getBannersList().isEmpty()) {
            bindBanner(bannerListData.getBannersList().get(0));
        }
    }

    public void clearBanner() {
        banner = null;
        setImageDrawable(null);
    }
}
