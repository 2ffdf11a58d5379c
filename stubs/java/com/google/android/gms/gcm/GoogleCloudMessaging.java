/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging), because
 * play-services-gcm is not served. A real registration needs Google's servers and a device, so
 * register() hands out a registration id made locally (kept in the app's preferences until
 * unregister() forgets it). Both throw IOException like the real client, for callers' catch blocks.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final String PREFS = "gcm_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static GoogleCloudMessaging instance;

    private final SharedPreferences preferences;

    private GoogleCloudMessaging(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /** Returns this install's registration id, making one on the first call. */
    public synchronized String register(String... senderIds) throws IOException {
        String registrationId = preferences.getString(KEY_REGISTRATION_ID, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
        }
        return registrationId;
    }

    /** Forgets the registration id, so the next register() makes a new one. */
    public synchronized void unregister() throws IOException {
        preferences.edit().remove(KEY_REGISTRATION_ID).commit();
    }
}
