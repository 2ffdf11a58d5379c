package com.talvodor.sdk.util;

public class HashCodeUtil {

    /**
     * Folds a long into the seed, the way Long.hashCode folds its two halves.
     */
    public static int hash(int seed, long value) {
        return 37 * seed + (int) (value ^ (value >>> 32));
    }
}
