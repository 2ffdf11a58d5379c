/*
 * Stand-in for the Crashlytics SDK entry point (com.crashlytics.android.Crashlytics), because no
 * registry serves that SDK. Crash reporting is a remote service and is not rebuilt: start() only
 * notes in the log that reporting would have begun.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {
    private Crashlytics() {
    }

    public static void start(Context context) {
        Log.i("Crashlytics", "crash reporting stand-in started for " + context.getPackageName());
    }
}
