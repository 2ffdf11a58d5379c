/*
 * Schedules a repeating wake-up alarm that starts UploadService, using the upload interval from
 * BMT.getConfiguration(). A stored flag in PreferenceManager records whether the alarm is armed,
 * so plain scheduleUpload calls do nothing once it is set. The reschedule methods force a new
 * alarm, and cancelUpload clears both the alarm and the flag. UploadService calls back into the
 * reschedule methods to stretch or restore the interval as empty runs come and go.
 */
package com.talvodor.sdk.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.talvodor.sdk.tracking.BMT;
import com.talvodor.sdk.util.Logster;

public class ApiManager {
    private static volatile ApiManager instance;
    private static Object lock = new Object();

    /**
     * Double-checked locking: the volatile field is read once outside the lock and again inside
     * it, so concurrent first calls build only one instance.
     */
    public static ApiManager getInstance(Context context) {
        ApiManager localInstance = instance;
        if (localInstance == null) {
            synchronized (lock) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ApiManager(context);
                }
            }
        }
        return localInstance;
    }

    private final Context context;
    private final AlarmManager alarmManager;
    private final PendingIntent uploadService;
    private final PreferenceManager preferenceManager;

    public ApiManager(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, UploadService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every ApiManager the same PendingIntent,
        // so a new alarm set with it replaces the earlier one and cancel removes it.
        this.uploadService = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.preferenceManager = PreferenceManager.getInstance(context.getApplicationContext());
    }

    public void scheduleUpload(){
        // Does nothing until a configuration exists; no alarm is set and the flag is left
        // unchanged.
        if(BMT.getConfiguration() != null) {
            long interval = BMT.getConfiguration().getUploadInterval().getValue();
            scheduleUpload(interval, false);
        }
    }

    private void scheduleUpload(long interval, boolean forceUpdateCurrent){
        // With forceUpdateCurrent false an armed alarm is kept; with true it is replaced. With no
        // active network nothing is set and the flag stays as it was, so a later call can try
        // again.
        if(!preferenceManager.isUploadScheduled() || forceUpdateCurrent){
            if(NetworkManager.isNetworkAvailable(context)) {
                preferenceManager.setUploadScheduled(true);
                // The first run fires one interval from now on the elapsed-time clock, which keeps
                // counting during sleep and wakes the device.
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + interval, interval, uploadService);
                Logster.i("Upload service scheduled");
            }
        }
    }

    void reScheduleUploadForLonger(){
        int bareUploadsInARow = preferenceManager.getBareUploadsInARow();
        long interval = BMT.getConfiguration().getUploadInterval().getValue();
        // The interval grows linearly with the count of empty runs: a 900000 ms interval after 3
        // empty runs gives 2700000 ms.
        long oldInterval = interval * bareUploadsInARow;
        // capped at one day
        if(oldInterval >= 86400000L) oldInterval = 86400000L;
        scheduleUpload(oldInterval, true);
        Logster.d("Upload service reScheduled for longer due to bare starts");
    }

    void reScheduleUploadForNormal(){
        long interval = BMT.getConfiguration().getUploadInterval().getValue();
        scheduleUpload(interval, true);
        Logster.d("Upload service reScheduled for config value due to previous bare starts");
    }

    void forceUpload(){
        // Sets a one-shot, non-wakeup alarm for the current time. Because it uses the same
        // PendingIntent, AlarmManager drops the repeating alarm in its favour.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), uploadService);
    }

    public void cancelUpload(){
        alarmManager.cancel(uploadService);
        preferenceManager.setUploadScheduled(false);
        Logster.i("Upload service alarm canceled");
    }
}
