/*
 * Bottom action bar for a viewed user's profile, with message, wink, favorites and info buttons,
 * plus an SMS chat button when the user's data allows it. The user arrives either in the arguments
 * or through bindUser/setUser. Once initUI has found the buttons, bindUser shows the user's wink
 * and friend state on them. Each click logs a tracking event and then either posts a navigation
 * event on the bus or opens the SMS chat dialog. While started, and only when the sms_chats_enable
 * resource is true, the fragment registers for ProfileAction results and refreshes the SMS button
 * when the shown user's profile reloads.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.navigation.BusEventAddToFavorites;
import com.galbeto.sdk.events.navigation.BusEventRemoveFromFavorites;
import com.galbeto.sdk.events.navigation.BusEventSendMessage;
import com.galbeto.sdk.events.navigation.BusEventSendWink;
import com.galbeto.sdk.events.navigation.BusEventToggleUserInfo;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.NavigationButton;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.SmsAction;

public class BottomMenuUserProfile extends BaseBottomMenuFragment {

	protected NavigationButton buttonActionMessage;
	protected NavigationButton buttonActionWink;
	protected NavigationButton buttonActionInfo;
	protected NavigationButton buttonActionFavorites;
	protected NavigationButton buttonActionSmsChat;

	private UserManager userManager;
	private boolean isSmsChatAvailable;
	private View smsChatDivider;

	/**
	 * Filled once, on the first getMenuViews call while it is empty; the capacity of 5 covers the
	 * four fixed buttons plus the optional SMS one.
	 */
	private List<View> menuItems = new ArrayList<View>(5);
	private User user;
	/**
	 * Remembered so that a visibility set before the view exists is applied later in
	 * onActivityCreated.
	 */
	private boolean isMenuVisible = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// Keyed by the User class name; without arguments, user stays null until bindUser or
			// setUser is called.
			user = arguments.getParcelable(User.class.getName());
		}
		userManager = application.getUserManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	protected int getLayoutId() {
		return R.layout.fragment_bottom_menu_user_profile;
	}

	@Override
	protected List<View> getMenuViews() {
		// The list is built only while empty, so the SMS button is included only if
		// isSmsChatAvailable was already true at the first call.
		if (menuItems.size() == 0) {
			menuItems.add(buttonActionMessage);
			menuItems.add(buttonActionWink);
			menuItems.add(buttonActionFavorites);
			menuItems.add(buttonActionInfo);

			if (isSmsChatAvailable) {
				menuItems.add(buttonActionSmsChat);
			}
		}
		return menuItems;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Binding here runs after initUI has found the buttons, so the wink and favorites states
		// can be applied to them.
		if (user != null) {
			bindUser(user);
		}
		setViewVisible(isMenuVisible);
	}

	public void bindUser(User user) {
		this.user = user;
		// buttonActionWink is null until initUI runs; this check keeps setWinkButtonState and
		// setFavoritesButtonState from touching buttons that do not exist yet. The SMS button is
		// still handled here because initSmsChatButton does its own view check.
		if (buttonActionWink != null) {
			setWinkButtonState(user.getVCard().isWinked());
			setFavoritesButtonState(application.getUserManager()
					.isFriend(user));
		}
		initSmsChatButton();
	}

	@Override
	protected void initUI() {
		buttonActionMessage = (NavigationButton) getView().findViewById(
				R.id.action_button_message);
		buttonActionMessage.setOnClickListener(sendMessageClickListener);
		buttonActionWink = (NavigationButton) getView().findViewById(
				R.id.action_button_wink);
		buttonActionWink.setOnClickListener(sendWinkClickListener);

		buttonActionFavorites = (NavigationButton) getView().findViewById(
				R.id.action_button_favorites);
		buttonActionFavorites.setOnClickListener(addToFavoritesClickListener);
		buttonActionInfo = (NavigationButton) getView().findViewById(
				R.id.action_button_about);
		buttonActionInfo.setOnClickListener(openInfoClickListener);
	}

	@Override
	public void onStart() {
		super.onStart();
		boolean smsChatsEnable = application.getResources().getBoolean(
				R.bool.sms_chats_enable);
		if (smsChatsEnable) {
			// Without this registration, onServerAction receives no ProfileAction results; onStop
			// drops the registration again.
			application.getNetworkManager().registerServerAction(this,
					ProfileAction.class);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		application.getNetworkManager().unregisterServerActions(this);
	}

	private void onServerAction(ProfileAction action) {
		// Only a successful reload of the same user counts. The user is then re-read from
		// UserManager so that its SMS data reflects the new profile.
		if (action.isSuccess() && user != null
				&& user.getId().equals(action.getUserId())) {
			user = application.getUserManager().findUserById(user.getId());
			// Posted to the UI thread because initSmsChatButton changes view visibility and
			// listeners.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initSmsChatButton();
				}
			});
		}
	}

	private void initSmsChatButton() {
		// Skips the work when the fragment is detached or has no view, since the button is looked
		// up from the view.
		if (isAdded() && getView() != null) {
			boolean smsChatsEnable = application.getResources()
					.getBoolean(R.bool.sms_chats_enable);
			if (user != null && user.getVCard() != null
					&& user.getVCard().getSmsChatDataParcelable() != null
					&& smsChatsEnable) {
				buttonActionSmsChat = (NavigationButton) getView()
						.findViewById(R.id.action_button_sms_chat);
				smsChatDivider = getView().findViewById(
						R.id.sms_chat_button_divider);
				// The button and its optional divider both become VISIBLE or GONE from this flag,
				// and the click listener is attached only when chat is available. If any
				// precondition above fails, nothing changes.
				isSmsChatAvailable = user.getVCard().getSmsChatDataParcelable()
						.isSmsChatAvailable();
				if (isSmsChatAvailable) {
					buttonActionSmsChat
							.setOnClickListener(smsChatClickListener);
				}
				int buttonVisibility = isSmsChatAvailable ? View.VISIBLE
						: View.GONE;
				buttonActionSmsChat.setVisibility(buttonVisibility);
				if (smsChatDivider != null) {
					smsChatDivider.setVisibility(buttonVisibility);
				}
			}
		}
	}

	private View.OnClickListener sendMessageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			trackingManager.trackEvent(GATracking.Category.BOTTOM_MENU_USER_PROFILE,
					GATracking.Action.CLICK, GATracking.Label.SEND_MESSAGE_BUTTON);
			BusEventSendMessage event = BusEventSendMessage.getInstance();
			eventBus.post(event);
		}
	};

	private View.OnClickListener smsChatClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			trackingManager.trackEvent(GATracking.Category.BOTTOM_MENU_USER_PROFILE,
					GATracking.Action.CLICK, GATracking.Label.SMS_CHAT_BUTTON);
			application.getDialogHelper().showSmsChatDialog(user,
					SmsAction.Place.PROFILE);
		}
	};

	private View.OnClickListener sendWinkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			trackingManager.trackEvent(GATracking.Category.BOTTOM_MENU_USER_PROFILE,
					GATracking.Action.CLICK, GATracking.Label.WINK_BUTTON);
			BusEventSendWink event = BusEventSendWink.getInstance();
			eventBus.post(event);
			// Selecting the wink button also disables it (see setWinkButtonState), so a second
			// wink cannot be sent from this button.
			setWinkButtonState(true);
		}
	};

	private View.OnClickListener addToFavoritesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The current friend state picks the event: a friend gets a remove event, anyone else
			// gets an add event. The button's look is not changed here; setFavoritesButtonState
			// must be called for that.
			if (userManager.isFriend(user)) {
				trackingManager.trackEvent(
						GATracking.Category.BOTTOM_MENU_USER_PROFILE, GATracking.Action.CLICK,
						GATracking.Label.REMOVE_FROM_FRIENDS);
				BusEventRemoveFromFavorites event = BusEventRemoveFromFavorites
						.getInstance();
				eventBus.post(event);
			} else {
				trackingManager.trackEvent(
						GATracking.Category.BOTTOM_MENU_USER_PROFILE, GATracking.Action.CLICK,
						GATracking.Label.ADD_TO_FRIENDS);
				BusEventAddToFavorites event = BusEventAddToFavorites
						.getInstance();
				eventBus.post(event);
			}
		}
	};

	private View.OnClickListener openInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			trackingManager.trackEvent(GATracking.Category.BOTTOM_MENU_USER_PROFILE,
					GATracking.Action.CLICK, GATracking.Label.ABOUT_ME_TAB);
			BusEventToggleUserInfo event = BusEventToggleUserInfo.getInstance();
			eventBus.post(event);
		}
	};

	/**
	 * Selected means the user is a favorite; the title then offers removal, and otherwise offers
	 * adding.
	 */
	public void setFavoritesButtonState(boolean isActive) {
		buttonActionFavorites.setSelected(isActive);
		if (isActive) {
			buttonActionFavorites
					.setTitle(R.string.user_profile_activity_remove_from_favorite);
		} else {
			buttonActionFavorites
					.setTitle(R.string.user_profile_activity_favorite);
		}
	}

	/**
	 * Active marks the wink as sent: the button shows as selected and stops taking clicks.
	 */
	public void setWinkButtonState(boolean isActive) {
		buttonActionWink.setSelected(isActive);
		buttonActionWink.setEnabled(!isActive);
	}

	public void setInfoButtonState(boolean isActive) {
		if (buttonActionInfo != null) {
			buttonActionInfo.setSelected(isActive);
		}
	}

	/**
	 * Only stores the user; unlike bindUser, it updates no buttons.
	 */
	public void setUser(User user) {
		this.user = user;
	}

	public void setViewVisible(boolean isVisible) {
		isMenuVisible = isVisible;
		if (getView() != null) {
			// INVISIBLE rather than GONE, so the hidden menu keeps its space in the layout.
			getView().setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
