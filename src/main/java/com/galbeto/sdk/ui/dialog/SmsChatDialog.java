/*
 * Asks for confirmation to start an SMS chat with a user passed in the arguments, building on
 * SmsDialog's phone and price views. If the user's VCard is missing the stored copy is used, and
 * the dialog dismisses itself when no user, card or SMS chat data is available. After the phone
 * update succeeds a start request is sent; success triggers a profile reload, and once that
 * profile marks this user as the latest SMS contact, a started notice replaces the form. A failure
 * carrying a payment URL opens the payment page instead.
 */
package com.galbeto.sdk.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.ui.fragment.PaymentFragmentWeb;

import java.util.HashMap;

import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.SmsAction;
import tn.phoenix.api.actions.StartSmsChatAction;

public class SmsChatDialog extends SmsDialog {
	

	private DatingApplication application;
	
	private View startChatButtons;	
	private View closeWindowBtnContainer;
	private Button closeWindowBtn;	
	private View successDescription;
	
	/**
	 * Key in the response meta description whose first value is the payment page URL.
	 */
	private final static String PAYMENT_URL_KEY = "paymentUrl";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		trackingManager.trackPageView(GATracking.Pages.SMS_CHAT_DIALOG);
		return inflater.inflate(R.layout.dialog_sms_chat, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUser();
	}
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		application = (DatingApplication)getActivity().getApplication();
	}

	private void initUser() {
		Bundle args = getArguments();
		// The user parcelable is read under User's class name; getInvocationPlace reads the Place
		// ordinal from the same arguments.
		User user = args.getParcelable(User.class.getName());
		bindUser(user);
	}

	/**
	 * Each dead end, whether a null user, an unknown id without a card, or a card without SMS chat
	 * data, closes the dialog instead of showing partial content.
	 */
	public void bindUser(User user) {
		if (user == null) {
			dismiss();
		} else {
			this.user = user;
			VCard userCard = user.getVCard();
			if (userCard == null) {//user card is not fully loaded
				User storageUser = application.getUserManager().findUserById(user.getId());
				if (storageUser == null) {
					dismiss();
					return;
				} else {
					// The stored copy replaces the passed user, so later id and card reads use it.
					this.user = storageUser;
					userCard = storageUser.getVCard();
				}
			}
			if (userCard != null && userCard.getSmsChatDataParcelable() != null) {
				initUI(userCard);	
			} else {
				dismiss();
			}
		}
	}
	
	private void initUI(VCard vCard) {
		// Without a view, the user is bound but no UI is built.
		if (getView() != null) {
			saveButton = (Button) getView().findViewById(R.id.dialog_button_save);
			startChatButtons = getView().findViewById(R.id.start_chat_buttons);
			closeWindowBtn = (Button)getView().findViewById(R.id.dialog_button_close);
			closeWindowBtnContainer = getView().findViewById(R.id.dialog_button_close_container);
			successDescription = getView().findViewById(R.id.success_description);
			closeWindowBtn.setOnClickListener(cancelListener);

			//user photo
			application.getResourceManager().requestImage(userPhoto, vCard.getPhotoUrl(), null);

			//user data in title
			String title = getActivity().getString(R.string.sms_chat_start_title, vCard.getScreenName(), vCard.getCity());
			this.title.setText(title);
			
			initPhoneNumber();
			initSplits();
			
			// If this user is already the latest SMS contact, the chat counts as started and the
			// notice appears at once.
			if (isLastSmsUser(vCard)) {
				showNotificationWindow(getString(R.string.sms_chat_started, user.getVCard().getScreenName()));//show that already started
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration lasts only from onResume to onPause.
		application.getNetworkManager().registerServerAction(this, StartSmsChatAction.class, ProfileAction.class);
	}

	@Override
	public void onPause() {
		super.onPause();
		application.getNetworkManager().unregisterServerActions(this);
	}

	@Override
	protected void phoneUpdateSuccess() {
		// Runs after the phone number update succeeds; starting the chat is the second step.
		application.getNetworkManager().startSmsChat(user.getId());
	}

	private void onServerAction(StartSmsChatAction startSmsChatAction) {
		String paymentUrl = getPaymentUrl(startSmsChatAction);
		if (startSmsChatAction.isSuccess()) {
			// Success is confirmed by reloading the profile; the ProfileAction handler decides
			// whether to show the started notice.
			application.getNetworkManager().requestUserInfo(user.getId(), "SmsChatDialog.onServerAction(StartSmsChatAction)");
		} else if (!TextUtils.isEmpty(paymentUrl)) {
			application.getFragmentMediator().showPhoenixPaymentPage(paymentUrl, null, PaymentFragmentWeb.InvocationPlace.SMS_CHAT);
			dismiss();
		} else {
			hideProgress();
			processServerError(startSmsChatAction);
		}
	}
	
	private String getPaymentUrl(StartSmsChatAction startSmsChatAction) {
		HashMap<String, String[]> description = startSmsChatAction.getResponse().getMeta().getDescription();
		String paymentUrl = null;
		if (description != null) {
			if (description.containsKey(PAYMENT_URL_KEY)) {
				// Only the first array value is used; a missing description or key yields null,
				// which the caller treats as no payment page.
				paymentUrl = description.get(PAYMENT_URL_KEY)[0];
			}
		}
		return paymentUrl;
	}

	@Override
	protected void showProgress() {
		super.showProgress();
		// Save stays disabled so no second request starts from this button while progress is
		// shown.
		saveButton.setEnabled(false);
		hideChatContent();
	}

	private void hideChatContent() {		
		hidePhoneSection();
	}
	
	private void showNotificationWindow(String text) {
		startChatButtons.setVisibility(View.GONE);
		termsDivider.setVisibility(View.GONE);
		priceDescription.setVisibility(View.GONE);
		if (smsChatRate != null) {
			smsChatRate.setVisibility(View.GONE);
		}
		hideYearsConfirm();
		hideChatContent();
		closeWindowBtnContainer.setVisibility(View.VISIBLE);
		if (successDescription != null) {
			successDescription.setVisibility(View.VISIBLE);
		}
		title.setText(text);
	}
	
	private void onServerAction(ProfileAction action) {
		// Responses for other users are ignored. A successful reload shows the notice only if the
		// card now names this user as latest SMS contact; otherwise progress stays visible.
		if (action.isSuccess() && user.getId().equals(action.getUserId()) 
				&& isLastSmsUser(user.getVCard())) {
			hideProgress();
			showNotificationWindow(getString(R.string.sms_chat_started, user.getVCard().getScreenName()));
		} else if (!action.isSuccess() && user.getId().equals(action.getUserId())) {
			processServerError(action);
		}
	}
	
	private boolean isLastSmsUser(VCard vCard) {
		final String latestCommunicationId = vCard.getSmsChatDataParcelable().getLatestCommunicationId();
		// For example, a latest id equal to this user's id returns true, while a null or empty id
		// returns false.
		return !TextUtils.isEmpty(latestCommunicationId) && latestCommunicationId.equals(user.getId());
	}

	@Override
	protected SmsAction.Place getInvocationPlace() {
		Bundle args = getArguments();
		int placeOrdinal = args.getInt(SmsAction.Place.class.getName());
		// A missing key reads as 0, the first Place; a value beyond Place.values() throws
		// ArrayIndexOutOfBoundsException.
		return SmsAction.Place.values()[placeOrdinal];
	}

	@Override
	protected GATracking.Category getAnalyticsCategory() {
		return GATracking.Category.SMS_CHAT;
	}

	@Override
	protected GATracking.Label getAnalyticsLabel() {
		return GATracking.Label.CHAT_NOW_BUTTON;
	}

	@Override
	protected void trackCloseButtonClick() {
		trackingManager.trackEvent(getAnalyticsCategory(), GATracking.Action.CLICK, GATracking.Label.CLOSE_WINDOW_BUTTON);
	}
}
