/*
 * Thin wrappers over android.util.Log, one per level, with an error variant that also takes a
 * Throwable; tags pass through unchanged.
 */
package com.galbeto.sdk.util;

import android.util.Log;

/**
 * Logging helper of the SDK. Nothing is written to the log while ENABLED is false.
 */
public class Debug {

    /**
     * A compile-time constant, so when it is false the compiler drops each guarded Log call.
     */
    private static final boolean ENABLED = true;

    public static void logD(String tag, String message) {
        if (ENABLED) {
            // Log does not accept a null message, so String.valueOf turns null into the text
            // "null" first.
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void logI(String tag, String message) {
        if (ENABLED) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void logW(String tag, String message) {
        if (ENABLED) {
            Log.w(tag, String.valueOf(message));
        }
    }

    public static void logE(String tag, String message) {
        if (ENABLED) {
            Log.e(tag, String.valueOf(message));
        }
    }

    public static void logE(String tag, String message, Throwable throwable) {
        if (ENABLED) {
            Log.e(tag, String.valueOf(message), throwable);
        }
    }
}
