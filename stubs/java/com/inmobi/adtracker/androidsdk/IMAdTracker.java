/*
 * Stand-in for the InMobi ad tracker (com.inmobi.adtracker.androidsdk.IMAdTracker), because that
 * SDK is not served. The ad network is not rebuilt: each reported app-download goal is counted, so
 * that a test can see a conversion reached it.
 */
package com.inmobi.adtracker.androidsdk;

public class IMAdTracker {
    private static final IMAdTracker instance = new IMAdTracker();

    private int appDownloadGoals;

    private IMAdTracker() {
    }

    public static IMAdTracker getInstance() {
        return instance;
    }

    public synchronized void reportAppDownloadGoal() {
        appDownloadGoals++;
    }

    /** How many app-download goals were reported so far. */
    public synchronized int getReportedAppDownloadGoals() {
        return appDownloadGoals;
    }
}
