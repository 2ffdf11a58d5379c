/*
 * Stand-in for Millennial Media conversion tracking
 * (com.millennialmedia.conversiontracking.MMConversionTracking), because no registry serves it.
 * The ad network is not rebuilt: each tracked goal id is recorded, so that a test can see a
 * conversion reached it.
 */
package com.millennialmedia.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MMConversionTracking {
    private static final List<String> trackedGoals = Collections.synchronizedList(new ArrayList<String>());

    private MMConversionTracking() {
    }

    public static void trackConversion(Context context, String goalId) {
        trackedGoals.add(goalId);
    }

    /** Goal ids passed to trackConversion so far, oldest first. */
    public static List<String> getTrackedGoals() {
        return trackedGoals;
    }
}
