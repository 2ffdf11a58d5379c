/*
 * Keeps the upload scheduler's state in preferences through PreferenceHelper. It holds a flag for
 * whether the repeating alarm is armed, and a count of upload runs in a row that found nothing to
 * send.
 */
package com.talvodor.sdk.api;

import android.content.Context;

import com.talvodor.sdk.util.PreferenceHelper;

class PreferenceManager extends PreferenceHelper {
    private static volatile PreferenceManager instance;
    private static Object lock = new Object();

    public static PreferenceManager getInstance(Context context) {
        PreferenceManager localInstance = instance;
        if (localInstance == null) {
            synchronized (lock) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new PreferenceManager(context);
                }
            }
        }
        return localInstance;
    }

    private PreferenceManager(Context context) {
        super(context);
    }

    public boolean isUploadScheduled() {
        // Defaults to false, so until a value is stored ApiManager treats the alarm as not set.
        return getBooleanValue("alarm_status", false);
    }

    public void setUploadScheduled(boolean isAlarmed){
        storeValue("alarm_status", isAlarmed, false);
    }

    public int getBareUploadsInARow(){
        return getIntValue("bareUploadsCount", false);
    }

    /**
     * Returns the count as it was before the reset to zero, so the caller can tell whether there
     * had been empty runs.
     */
    public int clearBareUploadsInARow(){
        int bareUploadsInARow = getBareUploadsInARow();
        setBareUploads(0);
        return bareUploadsInARow;
    }

    public void increaseBareUploadsInARow(){
        int bareUploadsInARow = getBareUploadsInARow();
        setBareUploads(bareUploadsInARow + 1);
    }

    private void setBareUploads(int emptyUploadsInARow){
        storeValue("bareUploadsCount", emptyUploadsInARow, false);
    }
}
