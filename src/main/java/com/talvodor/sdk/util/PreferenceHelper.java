package com.talvodor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base for the SDK's persistent settings, kept in the SDK's own preferences file.
 * The last boolean of getIntValue and storeValue is the "secure" flag of the SDK's preference
 * calls; every caller passes false, and the values here are stored as they are.
 */
public class PreferenceHelper {
    private final SharedPreferences preferences;

    protected PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences("com.talvodor.sdk.preferences", Context.MODE_PRIVATE);
    }

    protected boolean getBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    protected int getIntValue(String key, boolean secure) {
        return preferences.getInt(key, 0);
    }

    protected void storeValue(String key, boolean value, boolean secure) {
        preferences.edit().putBoolean(key, value).commit();
    }

    protected void storeValue(String key, int value, boolean secure) {
        preferences.edit().putInt(key, value).commit();
    }
}
