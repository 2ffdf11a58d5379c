/*
 * Lets the pager change pages only when the current image view allows it or the gesture pushes
 * past the image's edge. Both touch entry points record the down point. They then check
 * pagerCanScroll and needProcessSuperMethod before passing the event to ViewPager. The owner must
 * keep currentImageView pointing at the shown page's image.
 */
package com.galbeto.sdk.ui.widget.touchgallery;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ZoomGalleryViewPager extends ViewPager {
	
	private PointF lastPoint;
	/**
	 * When null, the pager behaves like a plain ViewPager.
	 */
	public ZoomableImageView currentImageView;

	public ZoomGalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZoomGalleryViewPager(Context context) {
		super(context);
	}
	
	private void processMotionEvent(MotionEvent event){
		switch(event.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			lastPoint = new PointF(event.getX(0), event.getY(0));
			break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Up events always reach the superclass, so a drag that has started can finish and settle.
		if((event.getAction() &  MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP || currentImageView == null){
			return super.onTouchEvent(event);
		}
		processMotionEvent(event);
		if(!currentImageView.pagerCanScroll() && !needProcessSuperMethod(event)){
			return false;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if((event.getAction() &  MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
			super.onInterceptTouchEvent(event);
		}
		processMotionEvent(event);
		// Any exception from the superclass's intercept logic is printed and treated as not
		// intercepting.
		try {
			if(currentImageView == null){
				return super.onInterceptTouchEvent(event);
			}
			if(!currentImageView.pagerCanScroll() && !needProcessSuperMethod(event)){
				return false;
			}
			return super.onInterceptTouchEvent(event);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	private float getMoveByX(MotionEvent event){
		switch(event.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Relies on lastPoint set by the last down event; other actions count as no motion.
			return event.getX(0) - lastPoint.x;
		}
		return 0;
	}
	
	private boolean needProcessSuperMethod(MotionEvent event){
		float moveByX = getMoveByX(event);
		// Example: image at its right side and finger moving left by 30 gives true, so the pager
		// takes the swipe. With no horizontal motion, being at either side is enough.
		return moveByX != 0 ? (currentImageView.isOnRightSide() && moveByX < 0) || (currentImageView.isOnLeftSide() && moveByX > 0) : currentImageView.isOnLeftSide() || currentImageView.isOnRightSide();
	}
	
}
