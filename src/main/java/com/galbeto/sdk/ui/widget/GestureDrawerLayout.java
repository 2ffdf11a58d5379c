/*
 * Turns horizontal swipes over a drawer layout into bus events while no drawer is open or being
 * dragged. Every touch goes to a gesture detector before normal dispatch. Its scroll callback
 * checks where the touch began and how far it moved, posts a right or left gesture event, and then
 * blocks further events until a timed reset or a drawer state change. Drawer state comes from an
 * internal listener that also passes callbacks on to the caller's listener, and a bus event can
 * switch gesture listening off or on.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeGestureDrawerListeningState;
import com.galbeto.sdk.events.BusEventGestureDetected;

public class GestureDrawerLayout extends DrawerLayout {

	private static final int DURATION_CLEAR_EVENT_FLAG = 300;

	private static final float SENSIVITY_MARGIN_FACTOR = 0.3f;

	/**
	 * These are static, so each instance's init rewrites all three limits from the same integer
	 * resource.
	 */
	private static int HORIZONTAL_FLING_MAX_VELOCITY_Y;

	private static int HORIZONTAL_FLING_MIN_VELOCITY_LEFT_X;
	private static int HORIZONTAL_FLING_MIN_VELOCITY_RIGHT_X;

	enum DrawerState {
		CLOSED, OPENED, OPENING
	}

	private DrawerState state = DrawerState.CLOSED;

	private GestureDetectorCompat gestureDetector;
	private DatingApplication application;
	
	private Handler handler;
	private boolean isEventSent;
	
	/**
	 * The internal listener below takes effect only after setDrawerListener has been called, so
	 * until then state stays CLOSED.
	 */
	private DrawerListener externalDrawerListener;

	private boolean isListenGesture = true;

	private boolean isUnregistered;
	
	private DrawerListener drawerListener = new DrawerListener() {

		public void onDrawerSlide(View drawerView, float slideOffset) {
			if (externalDrawerListener != null) {
				externalDrawerListener.onDrawerSlide(drawerView, slideOffset);
			}
		}

		public void onDrawerOpened(View drawerView) {
			if (externalDrawerListener != null) {
				externalDrawerListener.onDrawerOpened(drawerView);
			}

			state = DrawerState.OPENED;
			isEventSent = false;
		}

		public void onDrawerClosed(View drawerView) {
			if (externalDrawerListener != null) {
				externalDrawerListener.onDrawerClosed(drawerView);
			}

			state = DrawerState.CLOSED;
			isEventSent = false;
		}

		public void onDrawerStateChanged(int newState) {
			if (externalDrawerListener != null) {
				externalDrawerListener.onDrawerStateChanged(newState);
			}

			// Dragging counts as OPENING; any other drawer state resets the sent flag and sets
			// OPENED or CLOSED depending on whether either drawer is open.
			if (newState == STATE_DRAGGING) {
				state = DrawerState.OPENING;
			} else {
				isEventSent = false;

				boolean isAnyDrawerOpenned = isDrawerOpen(Gravity.LEFT) || isDrawerOpen(Gravity.RIGHT);
				if (isAnyDrawerOpenned) {
					state = DrawerState.OPENED;
				} else {
					state = DrawerState.CLOSED;
				}
			}
		}
	};

	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		boolean canUseRightGesture, canUseLeftGesture;

		// The screen is split at 30% of its width. With a width of 1080 px the split is at 324, so
		// a down at raw x 200 allows only the right gesture and a down at 500 only the left; a
		// down exactly on 324 allows neither.
		public boolean onDown(MotionEvent e) {
			final DisplayMetrics metrics = getResources().getDisplayMetrics();
			canUseRightGesture = e.getRawX() < metrics.widthPixels * SENSIVITY_MARGIN_FACTOR;
			canUseLeftGesture = e.getRawX() > metrics.widthPixels * SENSIVITY_MARGIN_FACTOR;

			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		// GestureDetector passes distances here, not velocities: each is the previous position
		// minus the current one, so the X value is negative while the finger moves right.
		public boolean onScroll(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
			if (state == DrawerState.OPENED || state == DrawerState.OPENING || isEventSent) {
				return false;
			}

			// A right gesture needs the X movement past the negated resource limit while the
			// vertical movement stays under the same limit. The left check mirrors it, and because
			// the two start zones exclude each other, at most one fires per call.
			boolean rightGestureDetected = velocityX < HORIZONTAL_FLING_MIN_VELOCITY_LEFT_X && Math.abs(velocityY) < HORIZONTAL_FLING_MAX_VELOCITY_Y;
			if (canUseRightGesture && rightGestureDetected) {
				onRightGestureDetected();
			}

			boolean leftGestureDetected = velocityX > HORIZONTAL_FLING_MIN_VELOCITY_RIGHT_X && Math.abs(velocityY) < HORIZONTAL_FLING_MAX_VELOCITY_Y;
			if (canUseLeftGesture && leftGestureDetected) {
				onLeftGestureDetected();
			}

			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	};

	private Runnable runClearEventFlag = new Runnable() {
		
		@Override
		public void run() {
			isEventSent = false;
		}
	};
	
	
	public GestureDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public GestureDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GestureDrawerLayout(Context context) {
		super(context);
		init();
	}

	@Override
	public void setDrawerListener(DrawerListener listener) {
		externalDrawerListener = listener;
		super.setDrawerListener(drawerListener);
	}

	protected void init() {
		HORIZONTAL_FLING_MIN_VELOCITY_LEFT_X = -getResources().getInteger(R.integer.DrawerLayout_Fling_Velocity);
		HORIZONTAL_FLING_MIN_VELOCITY_RIGHT_X = getResources().getInteger(R.integer.DrawerLayout_Fling_Velocity);
		HORIZONTAL_FLING_MAX_VELOCITY_Y = getResources().getInteger(R.integer.DrawerLayout_Fling_Velocity);
		
		application = (DatingApplication) getContext().getApplicationContext();
		application.getEventBus().register(this,
				BusEventChangeGestureDrawerListeningState.class);
		
		// Created on the constructing thread, so the delayed flag reset runs on that thread's
		// looper.
		handler = new Handler();

		gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// init already registered at construction, so this registers again only after a detach has
		// unregistered.
		if (isUnregistered) {
			application.getEventBus().register(this,
					BusEventChangeGestureDrawerListeningState.class);
			isUnregistered = false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		application.getEventBus().unregister(this);
		isUnregistered = true;
		super.onDetachedFromWindow();
	}
	
	public void onEvent(BusEventChangeGestureDrawerListeningState event) {
		isListenGesture = event.isListen();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(isListenGesture){
			// The detector's result is ignored and the event always continues to DrawerLayout, so
			// gesture detection never consumes touches.
			gestureDetector.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	protected void onRightGestureDetected() {
		BusEventGestureDetected swipeEvent = new BusEventGestureDetected(BusEventGestureDetected.GestureType.RIGHT);
		application.getEventBus().post(swipeEvent);
		
		isEventSent = true;
		// The flag blocks repeat events from the rest of the same scroll; it is cleared after 300
		// ms, or sooner by a drawer open, close or state change.
		handler.postDelayed(runClearEventFlag, DURATION_CLEAR_EVENT_FLAG);
	}

	protected void onLeftGestureDetected() {
		BusEventGestureDetected swipeEvent = new BusEventGestureDetected(BusEventGestureDetected.GestureType.LEFT);
		application.getEventBus().post(swipeEvent);

		isEventSent = true;
		handler.postDelayed(runClearEventFlag, DURATION_CLEAR_EVENT_FLAG);
	}

}
