/*
 * Manages the visitor notifications held in the inherited items list and mirrors changes into
 * VisitorsDAO. Adds and removals go to both the list and the database, and read flags are written
 * through. On login, the items the DAO reports as not deleted are loaded; on logout, only the
 * in-memory list is cleared.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.database.VisitorsDAO;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.Visitor;
import com.galbeto.sdk.util.Debug;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class VisitorsManager extends BasicNotificationManager<Visitor> {

    private final String TAG = VisitorsManager.class.getName();
    private DatingApplication application;
    private VisitorsDAO visitorsDAO;
    private List<User> viewedUsers = new ArrayList<User>();

    public VisitorsManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
        visitorsDAO = application.getDatabaseManager().getVisitorsDAO();
        application.getEventBus().register(this, BusEventLogin.class, BusEventLogout.class);
    }

    public void onEvent(BusEventLogin event) {
        loadCachedVisitors();
    }

    public void onEvent(BusEventLogout event) {
        items.clear();
    }

    /**
     * Persists only when the base class accepts the item, and returns that result.
     */
    @Override
    public boolean addItem(Visitor item) {
        boolean stored = false;
        if (super.addItem(item)) {
            visitorsDAO.storeItem(item);
            stored = true;
        }
        return stored;
    }

    @Override
    public boolean addItems(List<Visitor> items) {
        boolean stored = false;
        if (super.addItems(items)) {
            visitorsDAO.storeItems(items);
            stored = true;
        }
        return stored;
    }

    /**
     * Deletes the database row before removing the item from memory; deleteVisitors instead flags
     * rows with setItemDeleted.
     */
    @Override
    public void removeItem(Visitor item) {
        visitorsDAO.deleteItem(item);
        items.remove(item);
    }

    @Override
    public void removeItems(List<Visitor> deletelist) {
        visitorsDAO.deleteItem(deletelist);
        items.removeAll(deletelist);
    }

    public void setItemRead(Visitor item) {
        setItemRead(item, true);
    }

    /**
     * Swaps in the cached instance equal to item when there is one, so the list's copy is marked;
     * otherwise the passed object is updated. A NullPointerException raised while marking is
     * logged, not thrown. Passing false for useNotify lets setItemsRead notify once for a whole
     * batch.
     */
    public void setItemRead(Visitor item, boolean useNotify) {
        if (item.isUnread()) {
            int index = items.indexOf(item);
            if (index >= 0) {
                item = items.get(index);
            }
            try {
                item.setUnread(false);
                visitorsDAO.setItemRead(item);

                if (useNotify) {
                    items.forceNotifiy();
                }
            } catch (NullPointerException e) {
                Debug.logE(TAG, "Can't mark admire notification as read, 'cause it's not in the cache list");
            }
        }
    }

    /**
     * Removes, in place, each received visitor equal to one stored in the database and returns the
     * same list; if either list is null the input comes back unchanged.
     */
    public List<Visitor> filterReceivedVisitors(List<Visitor> receivedVisitors) {
        List<Visitor> savedVisitors = application.getDatabaseManager().getVisitorsDAO().readItems();
        if (receivedVisitors != null && savedVisitors != null) {
            receivedVisitors.removeAll(savedVisitors);
        }
        return receivedVisitors;
    }

    @Override
    protected Comparator<Visitor> buildComparator() {
        return new Comparator<Visitor>() {

            // Newest first: a larger time sorts earlier, and equal times compare as 0. Null
            // arguments throw.
            public int compare(Visitor object1, Visitor object2) {
                if (object1 == null || object2 == null) {
                    throw new NullPointerException("Could not compare objects to null");
                }
                return object1.getTime() > object2.getTime() ? -1 : object1.getTime() < object2
                        .getTime() ? 1 : 0;
            }
        };
    }

    /**
     * Loads the not deleted visitors from database into the items list.
     */
    private void loadCachedVisitors() {
        items.addAll(visitorsDAO.readNotdeletedItems());
    }

    /**
     * Marks the visitors as deleted and removes them from the items list.
     */
    public void deleteVisitors(List<Visitor> fromelete) {
        for (Visitor visitor : fromelete) {
            visitorsDAO.setItemDeleted(visitor);
        }
        items.removeAll(fromelete);
    }

    public void setItemsRead(List<Visitor> vixitorsList) {
        for (Visitor item : vixitorsList) {
            setItemRead(item, false);
        }
        items.forceNotifiy();
    }

    /**
     * Marks only the first visitor whose sender equals the notification's sender.
     */
    public void setItemRead(NotificationData data) {
        for (Visitor visitor : getItems()) {
            if (data.getSender().equals(visitor.getSender())) {
                setItemRead(visitor);
                return;
            }
        }
    }

    /**
     * Collects matches first and then removes them through removeItems, so their database rows are
     * deleted too; visitors without a sender are skipped.
     */
    public void removeItemsByUser(String currentId) {
        List<Visitor> items2remove = new ArrayList<Visitor>();
        for (Visitor visitor : items) {
            User sender = visitor.getSender();
            if (sender != null && sender.getId().equals(currentId)) {
                items2remove.add(visitor);
            }
        }
        removeItems(items2remove);
    }
}
