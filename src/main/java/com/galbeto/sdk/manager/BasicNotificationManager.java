/*
 * Keeps one observable, comparator-ordered list of notification items per subclass, rejecting
 * duplicates on add. The comparator comes from the subclass's buildComparator, which runs inside
 * this constructor and so before the subclass's own field initializers. Observers attach to that
 * list, and getItems returns the same live list rather than a copy.
 */
package com.galbeto.sdk.manager;

import com.galbeto.sdk.util.AdvancedObserver;
import com.galbeto.sdk.util.AdvancedObserverableList;

import java.util.Comparator;
import java.util.List;

public abstract class BasicNotificationManager<T> {

    protected AdvancedObserverableList<T> items = new AdvancedObserverableList<T>();

    public BasicNotificationManager() {
        items.setComparator(buildComparator());
    }

    public void addObserver(AdvancedObserver<List<T>> observer) {
        items.addObserver(observer);
    }

    /**
     * With forceNotify the list is asked to notify at once, so a new observer can get the current
     * items without waiting for a change.
     */
    public void addObserver(AdvancedObserver<List<T>> observer, boolean forceNotify) {
        items.addObserver(observer);
        if (forceNotify) {
            items.forceNotifiy();
        }
    }

    public void deleteObserver(AdvancedObserver<List<T>> observer) {
        items.deleteObserver(observer);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Returns false without adding when an equal item is already present.
     */
    public boolean addItem(T item) {
        if (!items.contains(item)) {
            return items.add(item);
        }
        return false;
    }

    /**
     * Elements already held are removed from the caller's list in place, so only new ones are
     * appended and the argument comes back pruned.
     */
    public boolean addItems(List<T> items) {
        items.removeAll(this.items);
        return this.items.addAll(items);
    }

    public void removeItem(T item) {
        items.remove(item);
    }

    public void removeItems(List<T> items) {
        this.items.removeAll(items);
    }

    protected abstract Comparator<T> buildComparator();

}
