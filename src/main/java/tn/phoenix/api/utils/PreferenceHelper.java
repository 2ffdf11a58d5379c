/*
 * Wraps one private SharedPreferences file, with optional SecurityHelper encoding of values. The
 * encrypted flag is not stored, so a key must be read with the same flag it was written with.
 */
package tn.phoenix.api.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in one preferences file; an encrypted value goes through SecurityHelper.
 */
public class PreferenceHelper {

    private final SharedPreferences preferences;

    public PreferenceHelper(Context context, String prefsName) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public String getStringValue(String key, boolean encrypted) {
        // A missing key returns null and is never passed to the decoder.
        String value = preferences.getString(key, null);
        if (value != null && encrypted) {
            value = SecurityHelper.decodeString(value);
        }
        return value;
    }

    public void storeValue(String key, String value, boolean encrypted) {
        if (value != null && encrypted) {
            value = SecurityHelper.encodeString(value);
        }
        // commit() writes synchronously and blocks the calling thread until the value is saved. A
        // null value is treated by SharedPreferences the same as removing the key.
        preferences.edit().putString(key, value).commit();
    }

    public void removeValue(String key) {
        preferences.edit().remove(key).commit();
    }

    public boolean hasStoredValue(String key) {
        return preferences.contains(key);
    }
}
