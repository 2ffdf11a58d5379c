/*
 * Shows a user's pin board: a header with photo, name, age, pin count and an action button, above
 * a child list fragment. The user comes from the arguments. The header is shown either when the
 * child fragment already exists or when a successful GetUserPinBoardAction reply carries data,
 * which also sets the count. For the current user the button shares the board. For others it pins
 * or unpins the feed event given through setPinBoardFeedEvent, which must happen before
 * onActivityCreated for the button to get a listener.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.SDKFeedActivity;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.fragment.child.PinboardUserFragment;
import com.galbeto.sdk.ui.widget.UserPhotoSection;

import tn.phoenix.api.actions.feed.GetUserPinBoardAction;
import tn.phoenix.api.actions.feed.SharePinBoardAction;
import tn.phoenix.api.data.feed.response.UserPinBoardGraphData;

public class PinBoardFragment extends BaseContentFragment {

	public static final String EXTRAS_KEY_USER = "extras_user";
	public static final String PINBOARD_FRAGMENT_TAG = "PinBoardFragment";
	private final String PIN_BOARD_LIST_FRAGMENT = "PinBoardListFragment";
	private PinboardUserFragment userPinBoardFragment;
	private ImageView actionButton;
	private TextView pinCounter;
	private int pinCount;
	private SDKFeedActivity pinBoardFeedEvent;
	private View.OnClickListener shareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getApplication().getNetworkManager().requestSharePinBoard();
		}
	};
	private View.OnClickListener pinClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles the button state first, then pins or unpins according to the event's pinned
			// state before the click.
			ImageView actionButton = (ImageView) v;
			actionButton.setSelected(!actionButton.isSelected());
			if (pinBoardFeedEvent.getEvent().isPinned()) {
				getApplication().getNewsFeedManager().unPinEvent(pinBoardFeedEvent);
			}else {
				getApplication().getNewsFeedManager().pinEvent(pinBoardFeedEvent);
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		injectViewById(R.layout.fragment_pinboard);
		actionButton = (ImageView) getView().findViewById(R.id.pin_board_action_button);
		// The arguments must carry the user; the child fragment is placed before the header is
		// filled.
		User user = getArguments().getParcelable(EXTRAS_KEY_USER);
		placePinBoardFragment(user);
		initPinBoardHeader(user);
	}

	private void initPinBoardHeader(User user) {
		UserPhotoSection userPhoto = (UserPhotoSection) getView().findViewById(R.id.user_photo);
		userPhoto.bindData(user);
		TextView userName = (TextView) getView().findViewById(R.id.pin_board_user_name);
		userName.setText(user.getVCard().getScreenName() + ", " + user.getVCard().getAge());
		pinCounter = (TextView) getView().findViewById(R.id.pin_board_items_count);
		updateCounter();
		initActionButton(user);
	}

	private void updateCounter() {
		// For example, 3 pins shows the plural text for quantity 3, with the count also used as
		// the format argument. At 0, INVISIBLE hides the counter but keeps its space.
		if (pinCount > 0) {
			pinCounter.setVisibility(View.VISIBLE);
			String pluralsString = getResources().getQuantityString(R.plurals.feed_pins_count,
					pinCount, pinCount);
			pinCounter.setText(pluralsString);
		}else {
			pinCounter.setVisibility(View.INVISIBLE);
		}
	}

	private void initActionButton(User user) {
		boolean isCurrentUser = getApplication().getUserManager().isCurrentUser(user);
		int imageResId;
		if (isCurrentUser) {
			imageResId = R.drawable.ic_pinboard_header_share_selector;
		}else {
			imageResId = R.drawable.ic_pinboard_header_pin_selector;
		}
		actionButton.setImageResource(imageResId);
		// For another user with no feed event, the button shows the pin icon but gets no listener.
		if (isCurrentUser) {
			actionButton.setOnClickListener(shareClickListener);
		}else if (pinBoardFeedEvent != null) {
			actionButton.setOnClickListener(pinClickListener);
			actionButton.setSelected(pinBoardFeedEvent.getEvent().isPinned());
		}
	}

	public void onServerAction(SharePinBoardAction action) {
		// Toasts the server's message on success; failures show nothing.
		if (action.isSuccess()) {
			String message = action.getResponse().getData().getMessage();
			Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// These replies reach this fragment only between onStart and onStop.
		getApplication().getNetworkManager().registerServerAction(this, SharePinBoardAction.class,
				GetUserPinBoardAction.class);
	}

	@Override
	public void onStop() {
		super.onStop();
		getApplication().getNetworkManager().unregisterServerActions(this);
	}

	public void onServerAction(GetUserPinBoardAction action) {
		if (action.isSuccess()) {
			UserPinBoardGraphData data = action.getResponse().getData();
			// A reply with no data leaves the header hidden and the count unchanged.
			if (data != null && data.getResponseData() != null) {
				showHeaderView();
				pinCount = data.getResponseData().getTotalCount();
				updateCounter();
			}
		}
	}

	private void showHeaderView() {
		getView().findViewById(R.id.pinboard_header_root).setVisibility(View.VISIBLE);
	}

	@Override
	public String getTagForFragment() {
		return PINBOARD_FRAGMENT_TAG;
	}

	@Override
	public String getTitle() {
		return getString(R.string.side_navigation_pinboard);
	}

	private void placePinBoardFragment(User user) {
		// An existing child found by tag is reused and the header is shown at once; otherwise a
		// new child is bound to the user, and the header waits for the server reply.
		userPinBoardFragment = (PinboardUserFragment) fragmentManager
				.findFragmentByTag(PIN_BOARD_LIST_FRAGMENT);
		if (userPinBoardFragment == null) {
			userPinBoardFragment = new PinboardUserFragment();
			userPinBoardFragment.bindUser(user);
			fragmentManager
					.beginTransaction()
					.replace(R.id.pinboard_main_container, userPinBoardFragment,
							PIN_BOARD_LIST_FRAGMENT).commit();
		} else {
			showHeaderView();
		}
	}

	public void setPinBoardFeedEvent(SDKFeedActivity pinBoardFeedEvent) {
		this.pinBoardFeedEvent = pinBoardFeedEvent;
	}

}
