/*
 * Moves a floating quick-return view up and down in step with a host list's scrolling, hiding it
 * as the list content scrolls up and sliding it back in when the user scrolls the other way. The
 * host sets the view and the enabled flag, then forwards onScrollStateChanged and onScroll.
 * onScroll works out a scroll offset from the first visible position and a fixed row height,
 * passes it through a three-state machine, and applies the clamped translation. A reset event from
 * the application's bus snaps the view back to zero; the controller receives it only while the
 * view is attached to a window, on API 12 and later.
 */
package com.galbeto.sdk.ui.widget.quickreturn;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventResetQuickReturnView;
import com.nineoldandroids.view.ViewHelper;

public class QuickReturnViewController {
	
	enum QuickReturnState {
		STATE_ONSCREEN,
		STATE_OFFSCREEN,
		STATE_RETURNING
	};
	
	/**
	 * The controller starts with the view on screen.
	 */
	private QuickReturnState state = QuickReturnState.STATE_ONSCREEN;
	/**
	 * Lowest rawY seen while off screen; the slide back in is measured from it.
	 */
	private int minRawY = 0;
	/**
	 * Total content height from the host; it limits rawY to the distance the list can actually
	 * scroll.
	 */
	private int cachedVerticalScrollRange;
	private int quickReturnHeight;
	/**
	 * Stays 0 until the first onScroll can read the host's item height.
	 */
	private int rowHeight;
	private IQuickReturnAdapterView quickReturnHostView;
	private int hostViewHeight;
	private View quickReturnView;
	private boolean quickReturnEnabled;
	private DatingApplication application;
	private int scrollState;
	
	public QuickReturnViewController(Context context, IQuickReturnAdapterView hostView){
		this.quickReturnHostView = hostView;
		this.application = (DatingApplication) context.getApplicationContext();
		// Bus registration follows the quick return view's window attachment, see setQuickReturnView.
	}
	
	public int getItemsCount() {
		return quickReturnHostView.getItemsCount();
	}
	
	/**
	 * Assumes every row has the same height, e.g. rowHeight 100 and position 3 give 300.
	 */
	private int getItemOffset(int position) {
		return rowHeight * position;
	}
	
	public void setQuickReturnView(View quickReturnView){
		this.quickReturnView = quickReturnView;
		// The attach-state listener exists only from API 12. It keeps bus registration tied to the
		// view being in a window. Before API 12 the controller does not listen for bus events.
		if(Build.VERSION.SDK_INT >= 12){
			// If the view is already in a window, the attach callback will not fire for that
			// attachment, so registration happens here.
			if(this.quickReturnView.getWindowToken() != null){
				setListenEvents(true);
			}
			this.quickReturnView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				
				@Override
				public void onViewDetachedFromWindow(View v) {
					setListenEvents(false);
				}
				
				@Override
				public void onViewAttachedToWindow(View v) {
					setListenEvents(true);
				}
			});
		}
	}
	
	public void notifyDataSetChanged() {
		computeScrollY();
	}
	
	/**
	 * Example: first visible position 3, rowHeight 100, child top -40 gives 300 - (-40) = 340.
	 * Returns 0 when the list is empty or has no child for position 0.
	 */
	public int getComputedScrollY() {
		int pos, nScrollY, nItemY;
		if (getItemsCount() == 0 || quickReturnHostView.getChildAtPosition(0) == null) return 0;
		pos = quickReturnHostView.getFirstVisiblePosition();
		nItemY = quickReturnHostView.getChildTopAtPosition(0);
		nScrollY = 0 + getItemOffset(pos);
		nScrollY -= nItemY;
		return nScrollY;
	}
	
	private void computeScrollY() {
		// Depends on rowHeight, so a call made before the row height is known passes 0; onScroll
		// calls it again once the height is read.
		hostViewHeight = quickReturnHostView.getFullViewHeight(rowHeight);
		cachedVerticalScrollRange = hostViewHeight;
	}
	
	public void onScrollStateChanged(int scrollState){
		this.scrollState = scrollState;
	}
	
	public void onScroll(View view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
		if(!quickReturnEnabled){
			return;
		}
		
		// Read on each call so the thresholds follow the view's current height.
		quickReturnHeight = quickReturnView.getHeight();

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			return; // do not intercept scrolling if we are in not touched list
		}

		if (getItemsCount() <= 0) {
			resetQuickReturn();
			return; // bring the view back on screen when there is no data
		}

		// A zero row height would make every offset 0, so nothing moves until the host reports a
		// positive height.
		if (rowHeight == 0) {
			rowHeight = quickReturnHostView.getItemHeight();
			if (rowHeight <= 0) {
				return; // item height is not known yet
			}
			computeScrollY(); // send here call to update dimensions
		}

		int scrollY = 0;
		if (getItemsCount() > 0) {
			scrollY = getComputedScrollY();
		}
		// rawY is the real quick return view's offset
		int rawY = 0 - Math.min(cachedVerticalScrollRange - view.getHeight(),
								scrollY);
		int translationY = 0;

		switch (state) {
			case STATE_OFFSCREEN:
				// Scrolling further down only lowers the minimum; any upward movement starts the
				// return.
				if (rawY <= minRawY) {
					minRawY = rawY;
				} else {
					state = QuickReturnState.STATE_RETURNING;
				}
				translationY = rawY;
				break;
	
			case STATE_ONSCREEN:
				// The view follows the content until it is more than its own height above its rest
				// position.
				if (rawY < -quickReturnHeight) {
					state = QuickReturnState.STATE_OFFSCREEN;
					minRawY = rawY;
				}
				translationY = rawY;
				break;
	
			case STATE_RETURNING:
				// Example: height 100, minRawY -1000, rawY -950 gives -50, so half the view shows.
				// Once fully shown, minRawY is moved so that scrolling down again starts hiding it
				// at once.
				translationY = (rawY - minRawY) - quickReturnHeight;
				if (translationY > 0) {
					translationY = 0;
					minRawY = rawY - quickReturnHeight;
				}
	
				if (rawY > 0) {
					state = QuickReturnState.STATE_ONSCREEN;
					translationY = rawY;
				}
	
				if (translationY < -quickReturnHeight) {
					state = QuickReturnState.STATE_OFFSCREEN;
					minRawY = rawY;
				}
				break;
		}

		// Never pushes the view below its rest position.
		if (translationY > 0) {
			translationY = 0;
		}
		
		setTranslation(translationY);
	}

	/**
	 * Does nothing while disabled. Setting the scroll state to idle makes onScroll ignore calls
	 * until the host reports a new scroll state. The state and minRawY are left unchanged.
	 */
	public void resetQuickReturn() {
		if(quickReturnEnabled){
			ViewHelper.setTranslationY(this.quickReturnView, 0);
			scrollState = OnScrollListener.SCROLL_STATE_IDLE;
		} 
	}
	
	/**
	 * Called by the application's event bus while this controller is registered.
	 */
	public void onEventMainThread(BusEventResetQuickReturnView event){
		resetQuickReturn();
	}
	
	private void setTranslation(int translationY){
		ViewHelper.setTranslationY(quickReturnView, translationY);
	}
	
	public void setQuickReturnEnabled(boolean quickReturnEnabled){
		this.quickReturnEnabled = quickReturnEnabled;
	}
	
	private void setListenEvents(boolean listenEvents){
		// Always unregisters first, so repeated attach callbacks do not register twice.
		this.application.getEventBus().unregister(this);
		if(listenEvents){
			this.application.getEventBus().register(this);
		}
	}
	
}
