/*
 * Caches match entries in memory and mirrors changes into the matches database table. Login loads
 * cached entries from the database, and logout clears memory only. An addition reaches the
 * database only when the base class accepts it, while removals skip the base class and change both
 * stores directly. The class also filters incoming matches against stored ones and tracks read
 * state.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.database.DatabaseManager;
import com.galbeto.sdk.database.MatchesDAO;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.model.MatchesUser;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.util.Debug;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MatchesManager extends BasicNotificationManager<MatchesUser> {

    private final String TAG = MatchesManager.class.getName();
    private MatchesDAO matchesDAO;

    private DatabaseManager databaseManager;

    public MatchesManager(Context context) {
        DatingApplication application = (DatingApplication) context.getApplicationContext();
        this.databaseManager = application.getDatabaseManager();
        this.matchesDAO = databaseManager.getMatchesDAO();
        application.getEventBus().register(this, BusEventLogin.class, BusEventLogout.class);
    }

    @SuppressWarnings("unused")
	public void onEvent(BusEventLogin event) {
        List<MatchesUser> cachedMatches = matchesDAO.readItems();
        items.addAll(cachedMatches);
    }

    @SuppressWarnings("unused")
	public void onEvent(BusEventLogout event) {
        items.clear();
    }

    @Override
    public boolean addItem(MatchesUser item) {
        if (super.addItem(item)) {
            matchesDAO.storeItem(item);
            return true;
        }

        return false;
    }

    @Override
    public boolean addItems(List<MatchesUser> items) {
        // Items are stored only when the base class reports a change; otherwise the database is
        // left as it is.
        if (super.addItems(items)) {
            matchesDAO.storeItems(items);
            return true;
        }

        return false;
    }

    @Override
    public void removeItem(MatchesUser item) {
        // Skips the base class removal and edits the in-memory list directly after the database
        // delete.
        matchesDAO.deleteItem(item);
        items.remove(item);
    }

    @Override
    public void removeItems(List<MatchesUser> items) {
        matchesDAO.deleteItem(items);
        this.items.removeAll(items);
    }

    public void setItemRead(MatchesUser item) {
        setItemRead(item, true);
    }

    public void setItemRead(MatchesUser item, boolean useNotify) {
        if (item.isUnread()) {
            // indexOf uses equals, so a matching cached object is updated instead of the caller's
            // copy, which keeps the list entry in step with the database.
            int index = items.indexOf(item);
            if (index >= 0) {
                item = items.get(index);
            }
            try {
                item.setUnread(false);
                matchesDAO.setItemRead(item);
                // Passing false lets a caller mark several items and notify only once at the end.
                if(useNotify) items.forceNotifiy();
            }catch (NullPointerException e){
                Debug.logE(TAG,"Can't mark mail as read, 'cause it's not in the cache list");
            }
        }
    }

    public List<MatchesUser> filterReceivedMatches(List<MatchesUser> receivedMatches) {
        List<MatchesUser> savedMatches = databaseManager.getMatchesDAO().readItems();

        // Changes and returns the caller's own list, removing entries equal to stored matches. A
        // null list is returned as null.
        if(receivedMatches != null && savedMatches != null) {
            receivedMatches.removeAll(savedMatches);
        }
        return receivedMatches;
    }

    public List<MatchesUser> getUnreadMatches() {
        List<MatchesUser> matchesUsers = getItems();
        List<MatchesUser> unreadActivities = new ArrayList<MatchesUser>(matchesUsers.size());

        for (MatchesUser data : matchesUsers) {
            if (data.isUnread()) {
                unreadActivities.add(data);
            }
        }

        return unreadActivities;
    }

    @Override
    protected Comparator<MatchesUser> buildComparator() {
        return new Comparator<MatchesUser>() {
            @Override
            public int compare(MatchesUser object1, MatchesUser object2) {
                int result = 0;

                if (object1 != null && object2 != null) {
                    // Orders by the hash code of the user id, in descending order, not by time.
                    // Different ids with the same hash compare as equal, and a null on either side
                    // compares as equal to anything.
                    result = object1.getUser().getId().hashCode() > object2.getUser().getId().hashCode()? -1:
                            object1.getUser().getId().hashCode() < object2.getUser().getId().hashCode()? 1: 0;
                }

                return result;
            }
        };
    }

    public void removeItemsByUser(String userId){
        List<MatchesUser> itemsToRemove = new ArrayList<MatchesUser>();
        // Matches are collected first and removed in one call afterwards, so the list is not
        // changed while it is being iterated. Entries with no user are skipped.
        for (MatchesUser matchesUser: items){
            User sender = matchesUser.getUser();
            if (sender != null && sender.getId().equals(userId))
                itemsToRemove.add(matchesUser);
        }
        removeItems(itemsToRemove);
    }
}
