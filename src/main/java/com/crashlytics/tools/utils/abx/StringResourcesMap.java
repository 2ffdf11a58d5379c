package com.crashlytics.tools.utils.abx;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents the string pool table with access by key and resource
 * identifier. String pool resource id must be translated to the table index.
 * 
 * @see AbxUtils#entryIndexFromResId
 */

public class StringResourcesMap {
    /**
     * Insertion order matters: findStringValueByResId counts entries in the order they were first
     * put. Putting an existing key again replaces its value but keeps its position.
     */
    private LinkedHashMap<String, AbxStringPoolEntry> _map = new LinkedHashMap<String, AbxStringPoolEntry>();

    /**
     * Returns the string value of the entry at the table index derived from the resId.
     * 
     * @return string value, or null if there is no entry at that index
     */

    public String findStringValueByResId(int resId) {
        // This walks the entries one by one, so the cost grows with the index. An index of 2
        // returns the third entry ever inserted. A negative index or one past the end returns
        // null.
        int index = AbxUtils.entryIndexFromResId(resId);
        Iterator<Map.Entry<String, AbxStringPoolEntry>> i = _map.entrySet().iterator();

        while (i.hasNext()) {
            Map.Entry<String, AbxStringPoolEntry> e = i.next();
            if (index == 0) {
                return e.getValue().getValue();
            }
            index--;
        }
        return null;
    }

    public String getStringValue(String str) {
        AbxStringPoolEntry entry = _map.get(str);
        if (entry == null) return null;
        return entry.getValue();
    }

    @Override
    public String toString() {
        String toReturn = "StringResourcesMap {";
        Iterator<Map.Entry<String, AbxStringPoolEntry>> i = _map.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, AbxStringPoolEntry> entry = i.next();
            toReturn += entry.toString();
            if (i.hasNext()) {
                toReturn += ", ";
            }
        }
        return toReturn + "}";
    }

    /**
     * A duplicate key overwrites the earlier entry without adding a new index slot.
     */
    public void put(String key, AbxStringPoolEntry entry) {
        _map.put(key, entry);
    }

}
