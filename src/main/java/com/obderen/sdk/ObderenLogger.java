package com.obderen.sdk;

import android.util.Log;

/**
 * Logcat output of the Obderen SDK. A null message (e.g. an exception without one) is logged as
 * "null".
 */
public class ObderenLogger {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
