/*
 * Tests BasicNotificationManager's observable list using a subclass that orders Long values
 * largest first. A Recorder observer logs each update's full, added and removed lists at the same
 * index, so each index is one notification. The first test traces a series of adds, a duplicate
 * add, a removal and a forced notification. The second shows that an observer can remove itself
 * inside update, and the third shows that removeItems reports only values the manager held.
 */
package com.galbeto.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galbeto.sdk.util.AdvancedObservable;
import com.galbeto.sdk.util.AdvancedObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

/**
 * The list managers' observable list: observers learn what was added and removed, a forced
 * notification carries neither, and the items stay in the manager's order.
 */
public class BasicNotificationManagerTest {

    /** Newest (largest) first, as the visitor and wink managers order their items. */
    private static class NumbersManager extends BasicNotificationManager<Long> {
        /**
         * b.compareTo(a) reverses the natural order, so values added as 1, 3, 2 are held as 3, 2,
         * 1.
         */
        @Override
        protected Comparator<Long> buildComparator() {
            return new Comparator<Long>() {
                @Override
                public int compare(Long a, Long b) {
                    return b.compareTo(a);
                }
            };
        }
    }

    private static class Recorder implements AdvancedObserver<List<Long>> {
        /**
         * Entry i of each of the three lists comes from the same update call; a null entry means
         * that delta was not given.
         */
        final List<List<Long>> all = new ArrayList<List<Long>>();
        final List<List<Long>> added = new ArrayList<List<Long>>();
        final List<List<Long>> removed = new ArrayList<List<Long>>();

        @Override
        public void update(AdvancedObservable<List<Long>> observable, List<Long> allData, List<Long> addedData,
                List<Long> removedData) {
            all.add(allData);
            added.add(addedData);
            removed.add(removedData);
        }
    }

    @Test
    public void observersAreToldOfAddsRemovesAndForcedUpdates() {
        NumbersManager manager = new NumbersManager();
        Recorder recorder = new Recorder();
        manager.addObserver(recorder);

        // First update: all is [3, 1] in the manager's order, added keeps the order passed, [1,
        // 3], and removed is null.
        manager.addItems(new ArrayList<Long>(Arrays.asList(1L, 3L)));
        // Second update: all becomes [3, 2, 1] and added is [2].
        manager.addItem(2L);
        // Already held: nothing changes, nobody is told.
        manager.addItem(3L);
        // Because the duplicate add sent nothing, this removal is the third update: all is [3, 2],
        // added is null, removed is [1].
        manager.removeItem(1L);
        // Passing true forces a notification that also reaches the recorder already registered,
        // which gives it a fourth update.
        manager.addObserver(new Recorder(), true);

        assertEquals(Arrays.asList(3L, 1L), recorder.all.get(0));
        assertEquals(Arrays.asList(1L, 3L), recorder.added.get(0));
        assertNull(recorder.removed.get(0));
        assertEquals(Arrays.asList(3L, 2L, 1L), recorder.all.get(1));
        assertEquals(Arrays.asList(2L), recorder.added.get(1));
        assertEquals(Arrays.asList(3L, 2L), recorder.all.get(2));
        assertNull(recorder.added.get(2));
        assertEquals(Arrays.asList(1L), recorder.removed.get(2));
        // The forced notification: the whole content, no delta.
        assertEquals(4, recorder.all.size());
        assertEquals(Arrays.asList(3L, 2L), recorder.all.get(3));
        assertNull(recorder.added.get(3));
        assertNull(recorder.removed.get(3));
        assertEquals(Arrays.asList(3L, 2L), manager.getItems());
    }

    @Test
    public void anObserverMayLeaveDuringItsUpdate() {
        final NumbersManager manager = new NumbersManager();
        final List<List<Long>> seen = new ArrayList<List<Long>>();
        manager.addObserver(new AdvancedObserver<List<Long>>() {
            @Override
            public void update(AdvancedObservable<List<Long>> observable, List<Long> allData, List<Long> addedData,
                    List<Long> removedData) {
                seen.add(addedData);
                // The observer removes itself inside update; the first notification still
                // completes, and adding 6 afterwards reaches nobody, so seen holds only [5].
                manager.deleteObserver(this);
            }
        });

        manager.addItem(5L);
        manager.addItem(6L);

        assertEquals(1, seen.size());
        assertEquals(Arrays.asList(5L), seen.get(0));
    }

    @Test
    public void removingSeveralItemsReportsOnlyThoseHeld() {
        NumbersManager manager = new NumbersManager();
        manager.addItems(new ArrayList<Long>(Arrays.asList(1L, 2L, 3L)));
        Recorder recorder = new Recorder();
        manager.addObserver(recorder);

        // 9 was never held, so the single update reports only 2 and 3, listed as [3, 2] in the
        // manager's order rather than the argument order, and leaves [1].
        manager.removeItems(Arrays.asList(2L, 9L, 3L));

        assertEquals(1, recorder.removed.size());
        assertEquals(Arrays.asList(3L, 2L), recorder.removed.get(0));
        assertEquals(Arrays.asList(1L), recorder.all.get(0));
    }
}
