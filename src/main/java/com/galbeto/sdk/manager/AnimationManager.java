/*
 * Runs the app's UI animations from one shared instance: the action bar animator is built in the
 * constructor and used for title changes, while the login animation wrapper is built on first use
 * and only when a subclass enables it. Photo pager controls fade in or out as a group, and the app
 * event bus is told whether they are now shown.
 */
package com.galbeto.sdk.manager;

import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeActionBarVisibility;
import com.galbeto.sdk.listener.SimpleAnimatorListener;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.animation.ActionBarAnimator;
import com.galbeto.sdk.ui.animation.ActionBarContainer;
import com.galbeto.sdk.ui.animation.BaseLoginAnimationWrapper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.view.ViewHelper;

public class AnimationManager {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static AnimationManager instance;

	public static AnimationManager getInstance() {
		if (instance == null)
			instance = new AnimationManager();
		return instance;
	}

	protected ActionBarAnimator actionBarAnimator;
	protected BaseLoginAnimationWrapper loginAnimationWrapper;

	protected AnimationManager() {
		actionBarAnimator = createActionBarAnimator();
	}

	/**
	 * Called from the constructor, so an override runs before the subclass constructor body does.
	 */
	protected ActionBarAnimator createActionBarAnimator() {
		return new ActionBarAnimator();
	}

	/**
	 * Hands the action bar root and the activity over to the action bar animator.
	 */
	public void initActivity(ViewGroup parentContainer, MainActivity activity) {
		actionBarAnimator.initActivity(parentContainer, activity);
	}

	/**
	 * Does nothing unless a subclass returns true from isAnimatedLoginAvailable.
	 */
	public final void animateAfterLogin(final View profileLogo,
			final Animator.AnimatorListener listener) {
		if (isAnimatedLoginAvailable() == false)
			return;
		initLoginAnimationWrapper(profileLogo);
		loginAnimationWrapper.animateAfterLogin(listener);
	}

	/**
	 * 
	 * @return true if animation must be showed after/before login Override this
	 *         method to achive it
	 */
	public boolean isAnimatedLoginAvailable() {
		return false;
	}

	public final void animateBeforeLogin(final View profileLogo) {
		if (isAnimatedLoginAvailable() == false)
			return;
		initLoginAnimationWrapper(profileLogo);
		loginAnimationWrapper.animateBeforeLogin();
	}

	/**
	 * Built only once, from the first view passed in. Later calls reuse that wrapper even when
	 * they pass a different view.
	 */
	private void initLoginAnimationWrapper(View v) {
		if (loginAnimationWrapper == null) {
			loginAnimationWrapper = createLoginAnimationWrapper(v);
		}
	}

	/**
	 * Override this to create login animation
	 */
	protected BaseLoginAnimationWrapper createLoginAnimationWrapper(View v) {
		// Only reached when login animation is enabled but this factory has not been overridden.
		throw new IllegalStateException(
				"Override this method to create login animation");
	}

	/**
	 * The first view's visibility sets the direction for every view. For example, if views[0] is
	 * VISIBLE, needToShow is false, every non-null view plays the hide animation, and the event
	 * carries false. An empty array starts nothing and posts no event.
	 */
	public void togglePhotoPagerControlsVisibility(final View[] views) {
		if (views.length > 0) {
			final View firstview = views[0];
			final boolean needToShow = firstview.getVisibility() != View.VISIBLE;
			for (final View v : views) {
				if (v != null) {
					final Animator animator = getPagerControlsAnimationListener(
							v, needToShow);
					animator.start();

				}
			}
			DatingApplication app = (DatingApplication) firstview.getContext()
					.getApplicationContext();
			app.getEventBus().post(
					new BusEventChangeActionBarVisibility(needToShow));
		}

	}

	/**
	 * Sets views back to fully opaque and visible at once, with no animation. A null array and
	 * null entries are skipped.
	 */
	public void resetPhotoPagerControlsVisibility(final View[] views) {
		if (views != null) {
			for (final View v : views) {
				if (v != null) {
					ViewHelper.setAlpha(v, 1);
					v.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private Animator getPagerControlsAnimationListener(final View v,
			final boolean needToShow) {
		// Loads a new animator for each view on every call, so views never share one animator.
		final int id = needToShow ? R.anim.show_lon_view : R.anim.hide_lon_view;
		final Animator animation = AnimatorInflater.loadAnimator(
				v.getContext(), id);
		animation.setTarget(v);
		animation.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationStart(final Animator animation) {
				// Also runs when hiding, so an INVISIBLE view can be seen while it fades out.
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				// Only a hide leaves the view INVISIBLE when it ends; a show leaves it VISIBLE
				// from the start.
				if (!needToShow) {
					v.setVisibility(View.INVISIBLE);
				}
			}
		});

		return animation;
	}

	public void changeActionBarTitle(ActionBarContainer actionBarContainer) {
		actionBarAnimator.changeActionBarTitle(actionBarContainer);
	}

}
