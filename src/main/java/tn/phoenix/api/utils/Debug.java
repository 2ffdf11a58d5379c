/*
 * Writes to the Android log only when the flag given to the constructor is set; debug messages use
 * a default or given tag, and those over 1000 characters are split into several entries.
 */
package tn.phoenix.api.utils;

import android.util.Log;

public class Debug {

    private static final String TAG = "PhoenixAPI";
    private static final int MAX_LONG_SIZE = 1000;
    private final boolean enable;

    public Debug(boolean enable) {
        this.enable = enable;
    }

    public void logD(String message) {
        logD(TAG, message);
    }

    public void logD(String tag, String message) {
        if (enable) {
            // Slices of 1000 characters: a 2500-character message gives chunkCount 2 and logs
            // 0-1000, 1000-2000 and 2000-2500, the last slice cut at the message end.
            if (message.length() > MAX_LONG_SIZE) {
                int chunkCount = message.length() / MAX_LONG_SIZE;     // integer division
                for (int i = 0; i <= chunkCount; i++) {
                    int max = MAX_LONG_SIZE * (i + 1);
                    if (max >= message.length()) {
                        Log.d(tag, message.substring(MAX_LONG_SIZE * i, message.length()));
                    } else {
                        Log.d(tag, message.substring(MAX_LONG_SIZE * i, max));
                    }
                }
            } else {
                Log.d(tag, message);
            }
        }
    }

    /**
     * Error messages always use the default tag and are never split.
     */
    public void logE(String message) {
        if (enable) {
            Log.e(TAG, message);
        }
    }
}
