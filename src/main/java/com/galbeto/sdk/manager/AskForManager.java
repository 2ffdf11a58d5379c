/*
 * Keeps the cached list of ask-for-photo notifications in step with the database. The list is
 * loaded from records not flagged deleted when the user is logged in, reloaded on login and
 * cleared on logout. Incoming AskForPhotoMessage pushes become new items, and AskForPhotoAction
 * results hide the progress indicator and then show a toast or a photo-upload prompt. Each add,
 * remove, read and delete goes to both the cache and the DAO.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.database.AskForDAO;
import com.galbeto.sdk.database.DatabaseManager;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.model.AskForActivity;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.dialog.DefaultDialog;
import com.galbeto.sdk.util.Debug;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import tn.phoenix.api.actions.askfor.AskForPhotoAction;
import tn.phoenix.api.data.askfor.AskForData;
import tn.phoenix.api.messages.AskForPhotoMessage;

public class AskForManager extends BasicNotificationManager<AskForActivity> {

	private final String TAG = AskForManager.class.getName();

	private DatingApplication application;
	private DatabaseManager databaseManager;
	private AskForDAO askForDAO;

	private ArrayList<String> availableTypes = new ArrayList<String>() {
		{
			add("askForPhoto");
			add("askForPhotoUploaded");
		}
	};

	public AskForManager(Context context) {
		this.application = (DatingApplication) context.getApplicationContext();
		this.databaseManager = application.getDatabaseManager();
		this.askForDAO = databaseManager.getAskForDAO();

		application.getNetworkManager()
				.registerServerAction(this, AskForPhotoAction.class);
		application.getNetworkManager().registerServerMessage(this,
				AskForPhotoMessage.class);
		application.getEventBus().register(this, BusEventLogin.class,
				BusEventLogout.class);
		// Only a logged-in user's items are loaded here. Without a login the list stays empty
		// until a BusEventLogin arrives.
		if (application.getNetworkManager().isLoggedIn()) {
			items.addAll(askForDAO.readNotDeletedItems());
		}
	}

	public void onEvent(BusEventLogin event) {
		items.clear();
		items.addAll(askForDAO.readNotDeletedItems());
	}

	public void onEvent(BusEventLogout event) {
		items.clear();
	}

	@Override
	public boolean addItem(AskForActivity item) {
		// The item is written to the database only when the base class reports it was added.
		if (super.addItem(item)) {
			askForDAO.storeItem(item);
			return true;
		} else
			return false;
	}

	@Override
	public boolean addItems(List<AskForActivity> receivedItems) {
		if (super.addItems(receivedItems)) {
			askForDAO.storeItems(receivedItems);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void removeItem(AskForActivity item) {
		// Removes the record from the DAO, unlike deleteAskFor, which only flags records as
		// deleted.
		askForDAO.deleteItem(item);
		items.remove(item);
	}

	@Override
	public void removeItems(List<AskForActivity> pItems) {
		askForDAO.deleteItem(pItems);
		items.removeAll(pItems);
	}

	public void setItemRead(AskForActivity item) {
		setItemRead(item, true);
	}

	/**
	 * The check uses the passed item, but the change is made on the cached instance equal to it
	 * when there is one. useNotify set to false lets a batch caller send a single notification.
	 */
	public void setItemRead(AskForActivity item, boolean useNotify) {
		if (item.isUnread()) {
			int index = items.indexOf(item);
			if (index >= 0)
				item = items.get(index);
			try {
				item.setUnread(false);
				askForDAO.setItemRead(item);
				if (useNotify) {
					items.forceNotifiy();
				}
			} catch (NullPointerException e) {
				Debug.logE(TAG,
						"Can't mark mail as read, 'cause it's not in the cache list");
			}
		}

	}

	/**
	 * Marks each item without notifying, then sends one notification for the whole batch.
	 */
	public void setItemsRead(List<AskForActivity> askForListToSetAsRead) {
		for (AskForActivity askFor : askForListToSetAsRead) {
			setItemRead(askFor, false);
		}
		items.forceNotifiy();
	}

	@Override
	protected Comparator<AskForActivity> buildComparator() {
		return new Comparator<AskForActivity>() {

			@Override
			public int compare(AskForActivity object1, AskForActivity object2) {
				if (object1 == null || object2 == null) {
					throw new NullPointerException(
							"Could not compare objects to null");
				}
				// Sorts newest first. For example, times 200 and 100 compare to -1, so the item at
				// 200 comes first, and equal times give 0.
				return object1.getTime() > object2.getTime() ? -1 : object1
						.getTime() < object2.getTime() ? 1 : 0;
			}
		};
	}

	/**
	 * Flags the records as deleted so readNotDeletedItems skips them on a later load, then drops
	 * them from the cache.
	 */
	public void deleteAskFor(List<AskForActivity> askForList) {
		for (AskForActivity askFor : askForList) {
			askForDAO.setItemDeleted(askFor);
		}
		items.removeAll(askForList);
	}

	private void onServerAction(AskForPhotoAction action) {
		// The progress indicator is hidden first, whether or not the action succeeded.
		application.getEventBus().post(
				BusEventChangeProgressVisibility.getEventHideProgress());
		if (action.isSuccess()) {
			AskForData data = action.getResponse().getData();
			if (data != null) {
				String dataAction = data.getAction();
				// An action value other than "confirm" or "redirect" produces no feedback.
				if ("confirm".equals(dataAction)) {
					Toast.makeText(application,
							R.string.ask_for_a_photo_sent, Toast.LENGTH_LONG)
							.show();
				} else if ("redirect".equals(dataAction)) {
					application
							.getDialogHelper()
							.showDefaultDialog(
									null,
									showPhotoUpload,
									application
											.getString(R.string.ask_for_a_photo_upload_photo));
				}
			}
		}
	}

	/**
	 * The positive button opens the photo upload screen.
	 */
	private DefaultDialog.DialogContract showPhotoUpload = new DefaultDialog.DefaultDialogContract() {
		@Override
		public void onPositiveButtonClicked(String dialogTag) {
			application.getFragmentMediator().showPhotoUpload(true);
		}
	};

	private void onRPCAction(final AskForPhotoMessage askForPhotoMessage) {
		final AskForActivity activity = new AskForActivity();
		activity.setActivityType(askForPhotoMessage.getAction());
		activity.setTime(askForPhotoMessage.getTime());

		String userId = askForPhotoMessage.getUserId();
		User user = application.getUserManager().findUserById(userId);
		// A user not found in the user manager is replaced by a User built from the id alone, so
		// the sender is never null.
		if (user == null) {
			user = new User(userId);
		}
		activity.setSender(user);
		activity.setRecipient(application.getUserManager().getCurrentUser());

		// Goes through this class's addItem, so the new activity is also stored in the database if
		// it is accepted.
		addItem(activity);
	}

	public void removeItemsByUser(String id) {
		// Matches are collected first and removed after the loop, so items is never changed while
		// it is being iterated. Entries with no sender are kept.
		List<AskForActivity> itemsToRemove = new ArrayList<AskForActivity>();
		for (AskForActivity activity : items) {
			User sender = activity.getSender();
			if (sender != null && sender.getId().equals(id)) {
				itemsToRemove.add(activity);
			}
		}
		removeItems(itemsToRemove);
	}

}
