/*
 * Shows one photo feed activity with its action and counter sections, and a comments child
 * fragment that slides over the photo. The activity is looked up in the news feed manager by the
 * ARG_EVENT_ID argument. If it is not found there, a GetFeedActivityAction request is sent and its
 * result arrives in onServerAction. While that request runs, the photo is loaded from
 * ARG_PHOTO_URL, and photoWasRequested keeps placeFeedEvent from loading it a second time.
 * Comments open on a comment click or an upward swipe, close on back, a downward swipe or a tap on
 * the empty space, and each change fades the shadow layer.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.listener.SimpleSwipeGestureListener;
import com.galbeto.sdk.model.SDKFeedActivity;
import com.galbeto.sdk.ui.fragment.child.SendCommentFragment;
import com.galbeto.sdk.ui.widget.ProgressImageSwitcher;
import com.galbeto.sdk.ui.widget.SwipeDetectRelativeLayout;
import com.galbeto.sdk.ui.widget.feed.CommentPhotoEventActionsSection;
import com.galbeto.sdk.ui.widget.feed.FeedCommentPhotoEventCounters;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

import tn.phoenix.api.actions.feed.GetFeedActivityAction;
import tn.phoenix.api.data.feed.FeedActivity;
import tn.phoenix.api.data.feed.event.FeedAttachUploadPhoto;

public class FeedPhotoFragment extends BaseContentFragment {
	/**
	 * Argument keys. ARG_EVENT_ID may be left empty only if an activity was already given through
	 * setActivity; otherwise bindActivity pops the screen.
	 */
	public static String		ARG_EVENT_ID		= "event_id";
	public static String		ARG_PHOTO_URL		= "photo_url";
	public static String		ARG_SHOW_COMMENTS	= "show_comments";
	/**
	 * Tag under which the comments fragment is added to the child fragment manager, so
	 * findCommentsFragment can look it up again.
	 */
	private final String		COMMENT_FRAGMENT_TAG	= "comment_fragment";

	private SDKFeedActivity		activity;
	private View				animationLayer;
	private SendCommentFragment	commentFragment;
	/**
	 * Set once the photo has been requested from ARG_PHOTO_URL, so the image is not requested
	 * again after the server response.
	 */
	private boolean				photoWasRequested;

	@Override
	public String getTagForFragment() {
		return FeedPhotoFragment.class.getSimpleName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_feed_photo, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When not logged in, binding waits for the BusEventLogin handled in onEvent, but the
		// gesture listener is attached either way.
		if (getApplication().getNetworkManager().isLoggedIn()) {
			bindActivity();
		}
		initGestureListener();
	}

	/**
	 * Resolution order is cache first, then server, then pop. For example, id "x" not in the cache
	 * goes to processEventById, and init runs later from onServerAction; an empty id with no
	 * activity from setActivity pops the screen.
	 */
	private void bindActivity() {
		String activityId = getArguments().getString(ARG_EVENT_ID);
		if(!TextUtils.isEmpty(activityId)) {
			SDKFeedActivity existedActivity = getApplication().getNewsFeedManager().findActivityById(activityId);
			if (existedActivity != null) {
				this.activity = existedActivity;
			}
		}
		
		if (activity == null) {
			if(!TextUtils.isEmpty(activityId)){
				processEventById();
			} else {
				getFragmentManager().popBackStack();
			}
		} else {
			init();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The GetFeedActivityAction response only reaches onServerAction while registered, between
		// onStart and onStop.
		getApplication().getNetworkManager().registerServerAction(this, GetFeedActivityAction.class);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		getApplication().getNetworkManager().unregisterServerActions(this);
		getApplication().getEventBus().unregister(this);
	}
	
	@Override
	public void onEvent(final BusEventLogin event) {
		super.onEvent(event);
		// Re-runs the whole binding after login, so init can run again if an activity is already
		// cached or set.
		bindActivity();
	}
	
	/**
	 * A failed request or an empty list pops the screen, and otherwise only the
	 * first converted activity is used.
	 */
	public void onServerAction(final GetFeedActivityAction action) {
		if (action.isSuccess()) {
			List<FeedActivity> data = action.getResponse().getData().getActivities();
			if (data.isEmpty())
				getFragmentManager().popBackStack();
			else {
				// The cast assumes convertFeedActivities returns SDKFeedActivity elements.
				activity = (SDKFeedActivity) getApplication().getNewsFeedManager().convertFeedActivities(data).get(0);
				init();
			}
		} else {
			hideActionBarProgress();
			getFragmentManager().popBackStack();
		}
	}

	private void init() {
		animationLayer = getView().findViewById(R.id.shadow_layer);
		// The shadow starts fully transparent; animateShadowLayer fades it to 1 when comments
		// open.
		ViewHelper.setAlpha(animationLayer, 0);
		placeFeedEvent(activity);
		initInfoSection(activity);

		// reset progress
		getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());

		// A missing ARG_SHOW_COMMENTS key means comments stay closed, the same as false.
		boolean isCommentsOpen = getArguments().containsKey(ARG_SHOW_COMMENTS) && getArguments().getBoolean(ARG_SHOW_COMMENTS);
		if (isCommentsOpen) {
			placeCommentsFragment(activity);
		}
	}

	private void processEventById() {
		// The progress shown here is hidden by placeFeedEvent on success or by onServerAction on
		// failure.
		showActionBarProgress(true);
		String activityId = getArguments().getString(ARG_EVENT_ID);
		getApplication().getNetworkManager().requestFeedEventById(activityId);
		
		ProgressImageSwitcher photoSection = (ProgressImageSwitcher) getView().findViewById(R.id.event_photo);
		String photoUrl = getArguments().getString(ARG_PHOTO_URL);
		getApplication().getResourceManager().requestImage(photoSection, photoUrl);
		this.photoWasRequested = true;
	}

	private void initInfoSection(SDKFeedActivity activity) {
		getView().findViewById(R.id.photo_info_root).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.user_profile_photos_count).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.empty_space).setOnClickListener(emptySpaceClickListener);

		CommentPhotoEventActionsSection actionsSection = (CommentPhotoEventActionsSection) getView().findViewById(R.id.event_actions);
		// Routes the section's comment button to placeCommentsFragment.
		actionsSection.setExternalCommentClickListener(commentClickListener);
		actionsSection.bindActivity(activity);

		FeedCommentPhotoEventCounters countersSection = (FeedCommentPhotoEventCounters) getView().findViewById(R.id.event_counters);
		countersSection.bindActivity(activity);
	}

	/**
	 * Put related event (extracted from activity) into events layer.
	 */
	private void placeFeedEvent(SDKFeedActivity activity) {
		hideActionBarProgress();
		if (activity != null) {
			ProgressImageSwitcher photoSection = (ProgressImageSwitcher) getView().findViewById(R.id.event_photo);
			// The cast assumes the event's attachment is an uploaded photo.
			FeedAttachUploadPhoto feedAttach = (FeedAttachUploadPhoto) activity.getEvent().getAttach();
			// Skipped when processEventById has already loaded the image from ARG_PHOTO_URL.
			if (!photoWasRequested)
				getApplication().getResourceManager().requestImage(photoSection, feedAttach.getPhotoUrl());
		} else {
			// With no activity, the screen falls back to search.
			getFragmentMediator().showSearch();
		}
	}

	private View.OnClickListener	emptySpaceClickListener	= new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															FeedPhotoFragment.this.hideCommentsFragment();
														}
													};
	private View.OnClickListener	commentClickListener	= new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															FeedPhotoFragment.this.placeCommentsFragment(activity);
														}
													};

	/**
	 * Put comments list fragment into comments layer.
	 */
	private void placeCommentsFragment(SDKFeedActivity activity) {
		// Reuses an already attached comments fragment; a new one with this activity and an empty
		// argument bundle is built only when none is found.
		this.commentFragment = findCommentsFragment();
		if (commentFragment == null) {
			commentFragment = new SendCommentFragment();
			Bundle bundle = new Bundle();
			commentFragment.setActivity(activity);
			commentFragment.setArguments(bundle);
		}
		showCommentsFragment();
	}

	private void showCommentsFragment() {
		// placeCommentsFragment always leaves commentFragment set before it calls back here, so
		// this path recurses at most once.
		if (commentFragment == null) {
			placeCommentsFragment(activity);
			return;
		}
		FragmentTransaction ft = getAnimatedTransaction(commentFragment);
		// replace swaps whatever sits in the actions root for the comments fragment, under
		// COMMENT_FRAGMENT_TAG so later lookups find it.
		ft.replace(R.id.feed_event_actions_root, commentFragment, COMMENT_FRAGMENT_TAG).commit();
		animateShadowLayer(true);
	}

	private void hideCommentsFragment() {
		Fragment commentsFragment = findCommentsFragment();
		// With no comments fragment attached, nothing happens, including no shadow fade.
		if (commentsFragment != null) {
			FragmentTransaction ft = getAnimatedTransaction(commentsFragment);
			ft.remove(commentsFragment).commit();
			animateShadowLayer(false);
		}
	}

	private SendCommentFragment findCommentsFragment() {
		SendCommentFragment commentsFragment = (SendCommentFragment) getChildFragmentManager().findFragmentByTag(COMMENT_FRAGMENT_TAG);
		return commentsFragment;
	}

	@Override
	protected FragmentTransaction getAnimatedTransaction(Fragment fragment) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// The enter and exit animations apply to both the replace in showCommentsFragment and the
		// remove in hideCommentsFragment.
		ft.setCustomAnimations(R.anim.show_feed_comments, R.anim.hide_feed_comments);
		if (fragment != null) {
			ft.show(fragment);
		}
		return ft;
	}

	private void animateShadowLayer(boolean isShow) {
		int duration = getResources().getInteger(R.integer.PhotoInfo_Extended_ShowCommentsDuration);
		// Showing animates alpha from 0 to 1 and hiding from 1 to 0, both over the duration taken
		// from resources.
		float from = isShow ? 0f : 1f;
		float to = isShow ? 1f : 0f;

		View animationLayer = getView().findViewById(R.id.shadow_layer);
		ValueAnimator shadowAnim = ObjectAnimator.ofFloat(animationLayer, "alpha", from, to);
		shadowAnim.setDuration(duration);
		shadowAnim.start();
	}

	@Override
	public boolean onBackPressed() {
		boolean result;
		// Back first closes the comments and consumes the event; only when no comments are
		// attached does it go to the base class.
		Fragment commentsFragment = findCommentsFragment();
		if (commentsFragment != null) {
			hideCommentsFragment();
			result = true;
		} else {
			result = super.onBackPressed();
		}
		return result;
	}

	/**
	 * Used when no cached activity is found; a cached activity found by ARG_EVENT_ID in
	 * bindActivity replaces this value.
	 */
	public void setActivity(SDKFeedActivity activity) {
		this.activity = activity;
	}
	
	private void initGestureListener(){
		SwipeDetectRelativeLayout root = (SwipeDetectRelativeLayout) getView().findViewById(R.id.swipe_fragment_root);
		root.setExternalGestureListener(this.swipeGestureListener);
	}
	
	private SimpleSwipeGestureListener	swipeGestureListener	= new SimpleSwipeGestureListener() {
		@Override
		public void onSwipeBottom() {
			FeedPhotoFragment.this.hideCommentsFragment();
		}
		@Override
		public void onSwipeTop() {
			// Opens comments only when none are attached, so a repeated swipe does not replace the
			// fragment again or replay the fade.
			if (findCommentsFragment() == null) {
				FeedPhotoFragment.this.showCommentsFragment();
			}
		}
	};
}
