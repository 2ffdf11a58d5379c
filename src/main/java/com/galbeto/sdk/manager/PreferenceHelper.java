package com.galbeto.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.galbeto.sdk.settings.ApplicationSettings;
import com.galbeto.sdk.util.SecurityHelper;

/**
 * Stores values in the app's main preferences file. Where the boolean "encrypted" is true, the
 * value is kept as a string encrypted with SecurityHelper, and must be read back with the same
 * flag. Unset numbers read as 0, unset strings as null.
 */
public class PreferenceHelper {

    private final SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(ApplicationSettings.getInstance(context).getMainPreferences(),
                Context.MODE_PRIVATE);
    }

    public void storeValue(String key, String value, boolean encrypted) {
        preferences.edit().putString(key, encrypted ? SecurityHelper.encodeString(value) : value).apply();
    }

    public void storeValue(String key, boolean value, boolean encrypted) {
        if (encrypted) {
            storeValue(key, String.valueOf(value), true);
        } else {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public void storeValue(String key, int value, boolean encrypted) {
        if (encrypted) {
            storeValue(key, String.valueOf(value), true);
        } else {
            preferences.edit().putInt(key, value).apply();
        }
    }

    /**
     * Kept as a string, encrypted or not, as the registration birthday is read back.
     */
    public void storeValue(String key, long value, boolean encrypted) {
        storeValue(key, String.valueOf(value), encrypted);
    }

    public String getStringValue(String key, boolean encrypted) {
        return getStringValue(key, encrypted, null);
    }

    public String getStringValue(String key, boolean encrypted, String defaultValue) {
        String value = preferences.getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        return encrypted ? SecurityHelper.decodeString(value) : value;
    }

    /**
     * Reads a plain value; the boolean here is the default (every caller stores its booleans
     * plain, and "search_all" defaults to true).
     */
    public boolean getBooleanValue(String key, boolean defaultValue) {
        return getBooleanValue(key, false, defaultValue);
    }

    public boolean getBooleanValue(String key, boolean encrypted, boolean defaultValue) {
        if (encrypted) {
            String value = getStringValue(key, true);
            return value == null ? defaultValue : Boolean.parseBoolean(value);
        }
        return preferences.getBoolean(key, defaultValue);
    }

    public int getIntValue(String key, boolean encrypted) {
        if (encrypted) {
            String value = getStringValue(key, true);
            return value == null ? 0 : Integer.parseInt(value);
        }
        return preferences.getInt(key, 0);
    }

    public long getLongValue(String key, boolean encrypted) {
        String value = getStringValue(key, encrypted);
        return value == null ? 0 : Long.parseLong(value);
    }
}
