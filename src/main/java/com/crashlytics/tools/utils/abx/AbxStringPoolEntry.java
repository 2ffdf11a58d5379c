package com.crashlytics.tools.utils.abx;

/**
 * One string of an Android binary XML string pool.
 */
public class AbxStringPoolEntry {
    private final String value;

    public AbxStringPoolEntry(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
