/*
 * Collects device facts as plain values from the build constants, secure settings, the default
 * locale, resource configuration, the sticky battery broadcast, the connectivity service and the
 * package manager. Each method is static, keeps no state and can be called in any order. Unknown
 * values become sentinels instead of exceptions: -1 for battery, "undefined" for orientation,
 * "none" for network and "" for the app version.
 */
package com.talvodor.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Reads the device description sent with every upload.
 */
public class DeviceInspector {

    /**
     * Manufacturer and model are read straight from the build constants, which stay fixed for the
     * life of the process.
     */
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceID(Context context) {
        // This is the same ANDROID_ID lookup that UsageTrackingParameterBuilder sends as its
        // deviceId.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Width x height in pixels, e.g. "720x1280".
     */
    public static String getScreenResolution(Context context) {
        // The metrics follow the current configuration, so width and height can swap after a
        // rotation.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getSystemLanguage() {
        // Locale.toString joins language and country with an underscore, e.g. "en_US".
        return Locale.getDefault().toString();
    }

    public static String getOrientation(Context context) {
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return "portrait";
            case Configuration.ORIENTATION_LANDSCAPE:
                return "landscape";
            // Any other configuration value, including ORIENTATION_UNDEFINED, lands here.
            default:
                return "undefined";
        }
    }

    /**
     * Battery charge in percent, or -1 when unknown.
     */
    public static int getBatteryStatus(Context context) {
        // A null receiver registers nothing and only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if none has been broadcast.
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer division turns the level into a percentage: level 37 of scale 50 gives 3700 / 50
        // = 74. A missing extra (-1) or a scale of zero or less gives -1 and avoids a division by
        // zero.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    /**
     * "wifi", "mobile", "other" (any other connected network), or "none" when offline.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no default network, and one that exists but is not
        // connected also counts as offline.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            return "none";
        }
        switch (ni.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            // Other network types, such as ethernet or bluetooth, map to "other".
            default:
                return "other";
        }
    }

    public static String getAppVersion(Context context) {
        try {
            // Flags 0 asks for no extra package data, and versionName may itself be null when the
            // manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked lookup exception becomes an empty string, so callers never have to
            // handle it.
            return "";
        }
    }
}
