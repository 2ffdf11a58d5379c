/*
 * Shows one status-update feed activity with a comments child fragment in the actions area. The
 * activity must be given through setActivity before onActivityCreated; if it is null or not of
 * type UPDATE_STATUS, the screen is popped. Otherwise the comments fragment is added, then a new
 * FeedItemUpdateStatus view is bound into the event root, with its own comment button and counters
 * hidden because the comments fragment takes their place.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.SDKFeedActivity;
import com.galbeto.sdk.ui.fragment.child.SendCommentFragment;
import com.galbeto.sdk.ui.widget.feed.FeedItemUpdateStatus;

import tn.phoenix.api.data.feed.event.FeedEvent;

public class FeedStatusFragment extends BaseContentFragment {
	
	private SDKFeedActivity activity;

	@Override
	public String getTagForFragment() {
		return FeedStatusFragment.class.getSimpleName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_feed_status, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Guards against opening this screen without an activity or with an activity of another
		// type.
		if (this.activity == null || this.activity.getEvent().getActivityType() != FeedEvent.ActivityType.UPDATE_STATUS) {
			getFragmentManager().popBackStack();
			return;
		}

		placeCommentsFragment(activity);
		placeFeedEvent(activity);
	}
	
	private void placeFeedEvent(SDKFeedActivity activity) {
		if (activity != null) {
			ViewGroup eventRoot = (ViewGroup) getView().findViewById(R.id.feed_event_root);
			// Clearing first leaves exactly one status item, even if this method runs again.
			eventRoot.removeAllViews();
			
			FeedItemUpdateStatus feedUpdateStatus = new FeedItemUpdateStatus(getApplication());
			feedUpdateStatus.hideCommentButton();
			feedUpdateStatus.hideCountersSection();
			eventRoot.addView(feedUpdateStatus);
			
			feedUpdateStatus.bindActivity(activity);
		} else {
			getFragmentMediator().showSearch();
		}
	}
	
	private void placeCommentsFragment(SDKFeedActivity activity) {
		// A fresh instance is built on every call, but it is only used when the check below finds
		// no attached fragment.
		SendCommentFragment commentFragment = new SendCommentFragment();
		Bundle bundle = new Bundle();
		commentFragment.setArguments(bundle);
		commentFragment.setActivity(activity);
		final String tag = commentFragment.getClass().getSimpleName();
		// Adds the fragment only when none with the class-name tag is attached; after the fragment
		// is recreated, the existing one is kept and the new instance is dropped.
		if (getChildFragmentManager().findFragmentByTag(tag) == null) {
			getChildFragmentManager().beginTransaction().replace(R.id.feed_event_actions_root, commentFragment, tag).commit();
		}
	}
	
	public void setActivity(SDKFeedActivity activity) {
		this.activity = activity;
	}
}
