/*
 * Runs when the alarm from ApiManager fires and sends every stored pending event, session by
 * session, under a wake lock. A run that finds nothing increases a counter and stretches the alarm
 * interval; the next run with work resets the counter and restores the configured interval. Events
 * go out in pages and are deleted only after their page is accepted, so failed pages wait for a
 * later run.
 */
package com.talvodor.sdk.api;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.talvodor.sdk.api.exception.APIException;
import com.talvodor.sdk.db.DatabaseManager;
import com.talvodor.sdk.tracking.Event;
import com.talvodor.sdk.tracking.Session;
import com.talvodor.sdk.util.Logster;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;

public class UploadService extends IntentService {
    private PowerManager.WakeLock wakeLock;

    public UploadService() {
        super(UploadService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logster.i("Upload service started...");
        try {
            takeWakeLock();
            uploadPendingEvents();
        } catch (Exception e) {
            Logster.e("Can't upload all events — unknown error occurred:", e);
        } finally {
            releaseWakeLock();
        }
    }

    private void uploadPendingEvents() {
        final DatabaseManager db = DatabaseManager.getInstance(getApplicationContext());
        PreferenceManager prefManager = PreferenceManager.getInstance(getApplicationContext());

        final long[] pendingSessionIDs = db.getEventDAO().readSessionIDsWithPendingEvents();
        Logster.d(String.valueOf(pendingSessionIDs.length) + " sessions with pending events");
        // The count is increased before rescheduling, so the first empty run keeps the interval at
        // one times its value and the second doubles it.
        if(pendingSessionIDs.length == 0){
            prefManager.increaseBareUploadsInARow();
            ApiManager.getInstance(this).reScheduleUploadForLonger();
        } else {
            // A count above zero means the alarm had been stretched, so the configured interval is
            // restored before uploading.
            boolean bareUploadsInARow = prefManager.clearBareUploadsInARow() > 0;
            boolean hadBareUploadsInARow = bareUploadsInARow;
            if(hadBareUploadsInARow){
                ApiManager.getInstance(this).reScheduleUploadForNormal();
            }
            // Summed over all sessions in this run, so the log after each session shows the
            // running total.
            int totallyUploaded = 0;

            for (long sessionID : pendingSessionIDs) {
                Session session = db.getSessionDAO().readItem(sessionID);
                session.setExtraDataList(db.getExtraDataDAO().readItems(session.getExtraDataList()));
                List<Event> events = db.getEventDAO().readPendingItemsFrom(session);

                Logster.d("Session is ready for upload:\n" + session);

                // events are sent in batches of 5000 per request
                int pages = (events.size() + 5000 - 1) / 5000;

                for (int i = 0; i < pages; i++) {

                    int from = i * 5000;
                    int to = (i + 1) * 5000;

                    try {
                        if (to > events.size())
                            to = events.size();
                        List<Event> eventsChunk = events.subList(from, to);
                        NetworkManager.getInstance(getApplication()).upload(session, eventsChunk);
                        Logster.d(String.valueOf(eventsChunk.size()) + " events uploaded");

                        // Deleted only after upload returns without an exception, so a failed page
                        // stays pending.
                        db.getEventDAO().deleteItems(eventsChunk);
                        Logster.d(String.valueOf(eventsChunk.size()) + " events cleared from db");

                        totallyUploaded += eventsChunk.size();

                    } catch (HttpException e) {
                        Logster.e("Error on session upload:", e);
                        // Without a network the alarm is cancelled and the whole run stops,
                        // leaving later pages and sessions pending. With a network, the error is
                        // logged and the next page is tried.
                        if (!NetworkManager.isNetworkAvailable(this)) {
                            Logster.w("No internet connection. No uploads appear till connection restored");
                            ApiManager.getInstance(this).cancelUpload();
                            return;
                        }
                    } catch (APIException e) {
                        Logster.e("Error on session upload — server error occurred (500 response code):", e);
                    } catch (JSONException e) {
                        Logster.e("Error on session upload — json error occurred:", e);
                    } catch (UnsupportedEncodingException e) {
                        Logster.e("Error on session upload — encoding error occurred:", e);
                    }
                }
                Logster.i(String.valueOf(totallyUploaded) + " totally events uploaded");
            }
        }
    }

    private void takeWakeLock() {
        // Without the WAKE_LOCK permission no lock is taken, and the upload still runs.
        int wake_permission = checkCallingOrSelfPermission("android.permission.WAKE_LOCK");
        if (wake_permission == PackageManager.PERMISSION_GRANTED) {
           wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.FULL_WAKE_LOCK, "BMT upload WakeLock");
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }
}
