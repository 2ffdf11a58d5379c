/*
 * Checks that a resource id finds its string through the entry index in its low bits. The three
 * puts take indices 0, 1 and 2, so 0x7f0c0001 finds "Hello", 0x7f0c0002 finds "Bye", and index 3
 * finds nothing.
 */
package com.crashlytics.tools.utils.abx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringResourcesMapTest {

    @Test
    public void findsTheStringAtTheEntryIndexOfTheResourceId() {
        StringResourcesMap map = new StringResourcesMap();
        map.put("app_name", new AbxStringPoolEntry("Dating"));
        map.put("hello", new AbxStringPoolEntry("Hello"));
        map.put("bye", new AbxStringPoolEntry("Bye"));

        assertEquals("Hello", map.findStringValueByResId(0x7f0c0001));
        assertEquals("Bye", map.findStringValueByResId(0x7f0c0002));
        // One past the last entry returns null instead of throwing.
        assertNull(map.findStringValueByResId(0x7f0c0003));
    }
}
