/*
 * Sends messages to Android logcat under one fixed "BMT" tag; debug, info and warning output
 * depend on a settings flag, while errors always go through.
 */
package com.talvodor.sdk.util;

import android.util.Log;

import com.talvodor.sdk.tracking.Settings;

public class Logster {

    /**
     * Read once when the class loads, so d, i and w follow the same setting for the life of the
     * process.
     */
    private static final boolean LOG_ENABLED = Settings.LOGCAT_ENABLED;

    public static void d(String message) {
        if (LOG_ENABLED) {
            Log.d("BMT", message);
        }
    }

    public static void i(String message) {
        if (LOG_ENABLED) {
            Log.i("BMT", message);
        }
    }

    public static void w(String message) {
        if (LOG_ENABLED) {
            Log.w("BMT", message);
        }
    }

    public static void e(String message) {
        // Passes a null throwable, so the message is logged without a stack trace.
        e(message, null);
    }

    // Errors are always logged, regardless of the logcat setting
    public static void e(String message, Throwable error) {
        Log.e("BMT", message, error);
    }
}
