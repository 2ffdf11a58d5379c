package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.util.MosaicFilter;
import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Shows a user's photo. While isWhoLikedMeAvailable() is false, a mosaic-filtered copy is built on
 * a background thread and shown in its place.
 */
public class FilteredUserPhotoSection extends SquareUserPhotoSection {

	
	private int mosaicSize;
	
	private User currentUser;

	private DatingApplication application;

	private GetFilteredImageThread filterProcessThread;
	
	
	protected boolean lastCanShowUser;
	protected Bitmap filteredPhoto;
	
	private class GetFilteredImageThread extends Thread {

		private Bitmap bitmapToProcess;
		
		public GetFilteredImageThread(Bitmap bitmapToProcess) {
			this.bitmapToProcess = bitmapToProcess;
		}

		
		public void run() {
			// Runs on the worker thread. The result is posted to the main looper because views may
			// only be changed on the UI thread, and only if the cell was not cleared or rebound meanwhile.
			final Bitmap filtered = getFilteredBitmap(bitmapToProcess);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					if (filterProcessThread != GetFilteredImageThread.this) {
						return;
					}
					// the unfiltered source is the image loader's own bitmap: not recycled here
					filteredPhoto = filtered != bitmapToProcess ? filtered : null;
					if (filtered != null) {
						getImageView().setImageBitmap(filtered);
						getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
						getImageView().requestLayout();	
					}
					// Runs even when filtering returned null, so the view still leaves its loading
					// state.
					setCurrentStateNormal();
				}
			});
		}
	};
	
	
	public FilteredUserPhotoSection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	
	@Override
	protected void init() {
		super.init();
		application = (DatingApplication) getContext().getApplicationContext();
		currentUser = application.getUserManager().getCurrentUser();	
		lastCanShowUser = canShowUser();
		initFilterParams();
	}

	
	protected void initFilterParams() {
		mosaicSize = getResources().getInteger(R.integer.Filters_MosaicSize);
	}
	
	@Override
	public void bindData(User user, int width, int height) {
		// Rebinds only when the user changes or the availability flag has flipped since the last
		// bind. Otherwise the current image is kept.
		if (!user.equals(this.user) ||  lastCanShowUser != canShowUser()) {
			clearResources();
			this.user = user;
			// Must be refreshed before requesting, since showUserPhoto reads it to pick the plain
			// or the filtered path.
			lastCanShowUser = canShowUser();
			requestUserPhoto(user);
		}
	}

	
	private boolean canShowUser() {
		return application.getPaymentManager().isWhoLikedMeAvailable();
	}

	
	private void clearResources() {
		// Interrupts any pending filter thread (its result is dropped) and recycles the last filtered
		// bitmap, taken off the view first, before a new photo is bound or the view is detached.
		if (filterProcessThread != null && !filterProcessThread.isInterrupted()) {
			filterProcessThread.interrupt();
		}
		filterProcessThread = null;
		
		if (filteredPhoto != null) {
			getImageView().setImageDrawable(null);
			filteredPhoto.recycle();
			filteredPhoto = null;
		}
		
	}

	@Override
	protected void requestUserPhoto(User user) {
		application.getResourceManager().requestPhotoPreview(user, this, getImageLoaderListener());
	}
	

	@Override
	protected void onLoadingFailedProcess(String imageUri, View view,
			FailReason failReason) {
		setCurrentStateNormal();
	}

	@Override
	protected void onLoadingCompleteProcess(String imageUri, View view,
			Bitmap loadedImage) {
		showUserPhoto(loadedImage);
	}

	/**
	 * Can be overridden for custom bitmap filters.
	 */
	protected Bitmap getFilteredBitmap(Bitmap bitmap) {
		return MosaicFilter.getMosaicBitmap(bitmap, mosaicSize);
	}


	private void showUserPhoto(Bitmap bitmap) {
		if (lastCanShowUser) {
			setCurrentStateNormal();
			getImageView().setImageBitmap(bitmap);
			getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			filterProcessThread = new GetFilteredImageThread(bitmap);
			filterProcessThread.start();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passes the width spec as the height spec, so the section is measured square.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		clearResources();
	}



	@Override
	protected int getDefaultBackgroundId() {
		return android.R.color.transparent;
	}
	
	
}
