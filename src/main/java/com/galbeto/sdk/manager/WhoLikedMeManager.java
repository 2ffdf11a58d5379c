package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.database.DatabaseManager;
import com.galbeto.sdk.database.WhoLikedMeDAO;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.WhoLikedMeUser;
import com.galbeto.sdk.util.Debug;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the in-memory who-liked-me list in step with whoLikedMeDAO: it is filled from the database
 * on login and emptied on logout.
 */
public class WhoLikedMeManager extends BasicNotificationManager<WhoLikedMeUser> {
	private final String TAG = WhoLikedMeManager.class.getName();

	private DatabaseManager databaseManager;
	private WhoLikedMeDAO whoLikedMeDAO;

	public WhoLikedMeManager(Context context) {
		DatingApplication application = (DatingApplication) context.getApplicationContext();
		databaseManager = application.getDatabaseManager();
		
		whoLikedMeDAO = databaseManager.getWhoLikedMeDAO();
		
		application.getEventBus().register(this, BusEventLogin.class,
				BusEventLogout.class);
	}
	
	public void onEvent(BusEventLogin event) {
		// Appends to the list without clearing it, so this relies on the logout handler having
		// emptied it first.
		List<WhoLikedMeUser> cachedWhoLikedMe = whoLikedMeDAO.readItems();
		items.addAll(cachedWhoLikedMe);
	}
	
	public void onEvent(BusEventLogout event) {
		// Only memory is cleared; the stored rows stay and are read back on the next login.
		items.clear();
	}

	@Override
	public boolean addItem(WhoLikedMeUser item) {
		// The item is written to the database only when the base class accepted it into the list.
		if (super.addItem(item)) {
			whoLikedMeDAO.storeItem(item);
			return true;
		}
		
		return false;
	}

	@Override
	public boolean addItems(List<WhoLikedMeUser> items) {
		// Once the base call returns true, the argument list is stored as given.
		if (super.addItems(items)) {
			whoLikedMeDAO.storeItems(items);
			return true;
		}
		
		return false;
	}

	@Override
	public void removeItem(WhoLikedMeUser item) {
		whoLikedMeDAO.deleteItem(item);
		items.remove(item);
	}

	@Override
	public void removeItems(List<WhoLikedMeUser> items) {
		whoLikedMeDAO.deleteItem(items);
		// The parameter shadows the field, so the field must be reached through this.
		this.items.removeAll(items);
	}
	
	/**
	 * Mark who liked me item as read and notify adapter about this
	 *
	 * @param item
	 * 				who liked me item to set as read
	 */
	public void setItemRead(WhoLikedMeUser item) {
		setItemRead(item, true);
	}
	
	
	/**
	 * Mark who liked me item as read and notify adapter if needed.
	 *
	 * @param item
	 * 				who liked me item to set as read
	 * @param useNotify
	 * 				if true - notify adapter
	 */
	public void setItemRead(WhoLikedMeUser item, boolean useNotify) {
		if (item.isUnread()) {
			// Looks up the list's own equal instance, so the flag changes on the object observers
			// see; if none is found, the argument itself is updated.
			int index = items.indexOf(item);
			
			if (index >= 0) {
				item = items.get(index);
			}
			
			// A NullPointerException from any step here is logged instead of thrown.
			try {
				item.setUnread(false);
				whoLikedMeDAO.setItemRead(item);
				if (useNotify) {
					items.forceNotifiy();
				}
			} catch (NullPointerException e) {
				Debug.logE(TAG, "Can't mark mail as read, 'cause it's not in the cache list");
			}
		}
	}
	
	/**
	 * Filters and removes from prefetched who liked me collection those items
	 * which are already exist in DB.
	 * 
	 * @param receivedWhoLikedMe
	 * 				prefetched who liked me list
	 * @return who liked me list with removed already stored items
	 */
	public List<WhoLikedMeUser> filterReceivedWhoLikedMe(List<WhoLikedMeUser> receivedWhoLikedMe) {
		// Reads the database directly rather than the in-memory list. The argument is changed in
		// place and returned; null input comes back as null.
		List<WhoLikedMeUser> savedWhoLikedMe = databaseManager.getWhoLikedMeDAO().readItems();
		
		if (receivedWhoLikedMe != null && savedWhoLikedMe != null) {
			receivedWhoLikedMe.removeAll(savedWhoLikedMe);
		}
		
		return receivedWhoLikedMe;
	}

	/**
	 * @return list of unread who liked me users
	 */
	public List<WhoLikedMeUser> getUnreadWhoLikedMe() {
		List<WhoLikedMeUser> whoLikedMeUsers = getItems();
		List<WhoLikedMeUser> unreadActivities = new ArrayList<WhoLikedMeUser>(whoLikedMeUsers.size());

		for (WhoLikedMeUser data : whoLikedMeUsers) {
			if (data.isUnread()) {
				unreadActivities.add(data);
			}
		}

		return unreadActivities;
	}


	@Override
	protected Comparator<WhoLikedMeUser> buildComparator() {
		// Newest first: a larger time sorts earlier, so 2000 comes before 1000. A null on either
		// side compares as equal.
		return new Comparator<WhoLikedMeUser>() {
			@Override
			public int compare(WhoLikedMeUser object1, WhoLikedMeUser object2) {
				int result = 0;

				if (object1 != null && object2 != null) {
					if (object1.getTime().getTime() > object2.getTime().getTime()) {
						result = -1;
					} else if (object1.getTime().getTime() < object2.getTime().getTime()) {
						result = 1;
					}
				}

				return result;
			}
		};
	}

	public void removeItemsByUser(String userId) {
		// Matches are collected first and removed afterwards, because removing from items while
		// iterating it would fail. Entries without a user are skipped.
		List<WhoLikedMeUser> itemsToRemove = new ArrayList<WhoLikedMeUser>();

		for (WhoLikedMeUser whoLikedMeUser : items) {
			User sender = whoLikedMeUser.getUser();
			if (sender != null) {
				if (sender.getId().equals(userId)) {
					itemsToRemove.add(whoLikedMeUser);
				}
			}
		}

		removeItems(itemsToRemove);
	}
}
