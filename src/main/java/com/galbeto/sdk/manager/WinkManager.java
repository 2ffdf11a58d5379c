/*
 * Keeps the signed-in user's winks in an in-memory list inherited from BasicNotificationManager
 * and mirrors changes to WinkDAO. A login event fills the list from the DAO's not-deleted rows and
 * a logout event empties it. Adds reach the database only after the superclass accepts them, and
 * removals hit the database before the list. Read-state changes update the cached instance,
 * persist it and then notify the list's observers.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.database.DatabaseManager;
import com.galbeto.sdk.database.WinkDAO;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.Wink;
import com.galbeto.sdk.util.Debug;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class WinkManager extends BasicNotificationManager<Wink> {
	private final String TAG = WinkManager.class.getName();
	
	private DatabaseManager databaseManager;
	private WinkDAO winkDAO;
	
	public WinkManager(Context context) {
		DatingApplication application = (DatingApplication) context.getApplicationContext();
		databaseManager = application.getDatabaseManager();
		
		winkDAO = databaseManager.getWinkDAO();
		
		application.getEventBus().register(this, BusEventLogin.class,
				BusEventLogout.class);
	}
	
	/**
	 * Appends to whatever the list already holds; nothing clears it first.
	 */
	public void onEvent(BusEventLogin event) {
		List<Wink> cachedWinks = winkDAO.readNotDeletedItems();
		items.addAll(cachedWinks);
	}
	
	public void onEvent(BusEventLogout event) {
		items.clear();
	}
	
	@Override
	public boolean addItem(Wink item) {
		// Only a wink the superclass accepted is stored, so a rejected one never reaches the
		// database.
		if (super.addItem(item)) {
			winkDAO.storeItem(item);
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean addItems(List<Wink> items) {
		if (super.addItems(items)) {
			winkDAO.storeItems(items);
			return true;
		}
		
		return false;
	}
	
	@Override
	public void removeItem(Wink wink) {
		winkDAO.deleteItem(wink);
		items.remove(wink);
	}
	
	@Override
	public void removeItems(List<Wink> winks) {
		winkDAO.deleteItem(winks);
		items.removeAll(winks);
	}
	
	/**
	 * Mark wink item an read and notify adapter about this.
	 *
	 * @param item
	 * 				wink item to set as read
	 */
	public void setItemRead(Wink item) {
		setItemRead(item, true);
	}
	
	
	/**
	 * Mark wink item an read and notify adapter if needed.
	 *
	 * @param item
	 * 				wink item to set as read
	 * @param useNotify
	 * 				if true - notify adapter
	 */
	public void setItemRead(Wink item, boolean useNotify) {
		if (item.isUnread()) {
			// The passed wink may be a separate but equal copy; when an equal wink is cached, that
			// instance is the one changed, so observers of the list see the new state.
			int index = items.indexOf(item);
			
			if (index >= 0) {
				item = items.get(index);
			}
			
			try {
				item.setUnread(false);
				winkDAO.setItemRead(item);
				if (useNotify) {
					items.forceNotifiy();
				}
			} catch (NullPointerException e) {
				Debug.logE(TAG, "Can't mark mail as read, 'cause it's not in the cache list");
			}
		}
	}
	
	/**
	 * Each item skips its own notify, and one notification fires after the loop, even for an empty
	 * list.
	 */
	public void setItemsRead(List<Wink> winksListToSetAsRead) {
		for (Wink wink : winksListToSetAsRead) {
			setItemRead(wink, false);
		}
		
		items.forceNotifiy();
	}
	
	
	/**
	 * Filters and removes from prefetched wink collection those items
	 * which are already exist in DB.
	 * 
	 * @param receivedWinks
	 * 				prefetched wink list
	 * @return wink list with removed already stored items
	 */
	public List<Wink> filterReceivedWinks(List<Wink> receivedWinks) {
		// Reads readItems rather than readNotDeletedItems; removeAll changes the caller's list in
		// place, and the same reference is returned, or null when null was passed.
		List<Wink> savedWinks = databaseManager.getWinkDAO().readItems();
		
		if (receivedWinks != null && savedWinks != null) {
			receivedWinks.removeAll(savedWinks);
		}
		
		return receivedWinks;
	}

	@Override
	protected Comparator<Wink> buildComparator() {
		return new Comparator<Wink>() {
			@Override
			public int compare(Wink object1, Wink object2) {
				int result = 0;
				if (object1 == null || object2 == null) {
					throw new NullPointerException("Could not compare objects to null");
				}
				
				// Orders newest first: a wink at time 200 against one at 100 gives -1, so the 200
				// one sorts ahead; equal times give 0.
				if (object1.getTime() > object2.getTime()) {
					result = -1;
				} else if (object1.getTime() <  object2.getTime()) {
					result = 1;
				}
				
				return result;
			}
		};
	}
	
	/**
	 * Delete winks
	 */
	public void deleteWinks(List<Wink> winks) {
		for (Wink wink : winks) {
			// Calls setItemDeleted on each wink, unlike removeItem's deleteItem, before dropping
			// them from the in-memory list.
			winkDAO.setItemDeleted(wink);
		}
		
		items.removeAll(winks);
	}

	public void removeItemsByUser(String userId) {
		List<Wink> itemsToRemove = new ArrayList<Wink>();

		// Matches are collected first and removed after the loop so the list is not changed while
		// it is iterated; winks without a sender are skipped.
		for (Wink wink : items) {
			User sender = wink.getSender();
			if (sender != null) {
				if (sender.getId().equals(userId)) {
					itemsToRemove.add(wink);
				}
			}
		}

		removeItems(itemsToRemove);
	}
}
