package com.crashlytics.tools.utils.abx;

/**
 * Helpers for Android binary XML resources.
 */
public class AbxUtils {

    /**
     * A resource id is 0xPPTTEEEE (package, type, entry); the low 16 bits are the entry's index in
     * its table, e.g. 0x7f0c0002 gives 2.
     */
    public static int entryIndexFromResId(int resId) {
        return resId & 0xFFFF;
    }
}
