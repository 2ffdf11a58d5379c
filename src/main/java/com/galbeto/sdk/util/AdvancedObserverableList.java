/*
 * Each mutator first changes the ArrayList. Adds and set then re-sort it when a comparator is set.
 * Last, notifyObservers copies the content once and calls each registered observer on the calling
 * thread. Removals never re-sort, because removing keeps the remaining order. Calls that change
 * nothing, such as adding an empty collection, clearing an empty list or removing an absent item,
 * send no notification.
 */
package com.galbeto.sdk.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list that tells its observers of every add, remove and change: each observer gets a copy of
 * the whole content plus the items added and the items removed (null where there are none).
 * With a comparator set, the list is kept in its order after every add.
 */
public class AdvancedObserverableList<T> extends ArrayList<T> implements AdvancedObservable<List<T>> {

    /**
     * A copy-on-write list, so an observer may add or delete observers inside update without
     * disturbing the loop in notifyObservers.
     */
    private final List<AdvancedObserver<List<T>>> observers = new CopyOnWriteArrayList<AdvancedObserver<List<T>>>();
    private Comparator<T> comparator;

    @Override
    public void addObserver(AdvancedObserver<List<T>> observer) {
        // Null and already registered observers are ignored, so each observer hears each change
        // once.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void deleteObserver(AdvancedObserver<List<T>> observer) {
        observers.remove(observer);
    }

    public void setComparator(Comparator<T> comparator) {
        this.comparator = comparator;
        // Sorts at once but sends no notification; forceNotifiy must be called if observers need
        // to see the new order.
        sortItems();
    }

    /**
     * Tells every observer the current content, with no added or removed items.
     */
    public void forceNotifiy() {
        notifyObservers(null, null);
    }

    @Override
    public boolean add(T item) {
        super.add(item);
        sortItems();
        notifyObservers(Collections.singletonList(item), null);
        return true;
    }

    @Override
    public void add(int index, T item) {
        // With a comparator set, the sort right after this can move the item away from index.
        super.add(index, item);
        sortItems();
        notifyObservers(Collections.singletonList(item), null);
    }

    @Override
    public boolean addAll(Collection<? extends T> items) {
        // Copied once, so the same items are inserted and reported; an empty collection makes
        // super.addAll return false and nothing is sent.
        List<T> added = new ArrayList<T>(items);
        if (!super.addAll(added)) {
            return false;
        }
        sortItems();
        notifyObservers(added, null);
        return true;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> items) {
        List<T> added = new ArrayList<T>(items);
        if (!super.addAll(index, added)) {
            return false;
        }
        sortItems();
        notifyObservers(added, null);
        return true;
    }

    @Override
    public T set(int index, T item) {
        T old = super.set(index, item);
        sortItems();
        // A replacement is reported as one item added and one item removed.
        notifyObservers(Collections.singletonList(item), Collections.singletonList(old));
        return old;
    }

    @Override
    public T remove(int index) {
        T old = super.remove(index);
        notifyObservers(null, Collections.singletonList(old));
        return old;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean remove(Object item) {
        if (!super.remove(item)) {
            return false;
        }
        notifyObservers(null, Collections.singletonList((T) item));
        return true;
    }

    @Override
    public boolean removeAll(Collection<?> items) {
        List<T> removed = new ArrayList<T>();
        // Matches are collected before the removal, duplicates included: removing [a] from [a, b,
        // a, c] reports [a, a].
        for (T item : this) {
            if (items.contains(item)) {
                removed.add(item);
            }
        }
        if (!super.removeAll(items)) {
            return false;
        }
        notifyObservers(null, removed);
        return true;
    }

    @Override
    public void clear() {
        if (isEmpty()) {
            return;
        }
        List<T> removed = new ArrayList<T>(this);
        super.clear();
        notifyObservers(null, removed);
    }

    private void sortItems() {
        if (comparator != null) {
            Collections.sort(this, comparator);
        }
    }

    private void notifyObservers(List<T> added, List<T> removed) {
        // One snapshot per notification, shared by all observers; later changes to the list do not
        // show in it.
        List<T> all = new ArrayList<T>(this);
        for (AdvancedObserver<List<T>> observer : observers) {
            observer.update(this, all, added, removed);
        }
    }
}
