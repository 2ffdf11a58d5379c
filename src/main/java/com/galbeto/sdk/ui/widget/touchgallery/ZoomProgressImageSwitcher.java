/*
 * An image switcher that loads into an image view with matrix scaling, using the touch layout. Its
 * shared loading listener switches the progress state and records each completed load of the
 * current URL with the resource manager.
 */
package com.galbeto.sdk.ui.widget.touchgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.widget.ProgressImageSwitcher;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ZoomProgressImageSwitcher extends ProgressImageSwitcher{

    public ZoomProgressImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.progress_touch_image_switcher;
    }
    
    @Override
    protected void init() {
    	super.init();
    	// With matrix scaling, the drawing follows the view's image matrix instead of an automatic
    	// fit.
    	getImageView().setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * One listener instance is returned for every load.
     */
    private ImageLoadingListener imageLoaderListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			setCurrentStateLoading();
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			setCurrentStateNormal();
			// Only the URL currently requested is recorded, so a late result for an older URL is
			// not marked as loaded.
			if(imageUri != null && imageUri.equals(loadUrl)){
				resourceManager.addImageToLoadedList(imageUri);
			}
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	
    @Override
    protected ImageLoadingListener getImageLoaderListener() {
    	return imageLoaderListener;
    }
    
}
