/*
 * Static helpers that read device and app facts on Android. createDeviceId hashes the Wi-Fi MAC
 * address plus device name, the telephony device id and the SIM serial into a UUID, using
 * ANDROID_ID wherever a read failed; getDeviceIdCRC32 builds a UUID from ANDROID_ID and the
 * telephony values and reduces it to a CRC-32. getPackageInfo reads the app's own version name or
 * package name.
 */
package tn.phoenix.api.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;
import java.util.zip.CRC32;

public class DeviceUtils {

    /**
     * Builds a uuid from the MAC address, the device name, the device id and the sim serial number,
     * falling back to ANDROID_ID where a value is not available.
     *
     * @param context
     * @return the uuid with an FF 2 char prefix
     */
    @SuppressWarnings("deprecation")
    public static String createDeviceId(Context context) {
        TelephonyManager tm;
        String tmDevice = "", tmSerial = "", androidId = "";
        String networkID = "";
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Any exception here leaves networkID empty, which the check below replaces with
        // ANDROID_ID.
        try {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo;
            if (wifiManager != null && (wInfo = wifiManager.getConnectionInfo()) != null) {
                // Concatenation turns a null MAC address into the text "null", which is not empty
                // and so is kept.
                networkID = "" + wInfo.getMacAddress();
            } else {
                networkID = "" + androidId;
            }
        } catch (Exception e) {
        }

        // A missing telephony service makes tm.getDeviceId throw and leaves both values empty; if
        // only the SIM read throws, only tmSerial stays empty.
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();

        } catch (Exception e) {
        }
        // Each value left empty falls back to ANDROID_ID, which reads "null" if that setting was
        // absent.
        if ((networkID == null) || (networkID.length() == 0)) {
            networkID = "" + androidId;
        }
        if ((tmDevice == null) || (tmDevice.length() == 0)) {
            tmDevice = "" + androidId;
        }
        if ((tmSerial == null) || (tmSerial.length() == 0)) {
            tmSerial = "" + androidId;
        }

        // The device name joins only the network part, so it changes only the high half of the
        // UUID.
        networkID += getDeviceName();

        // The network hash, widened from int, fills the high 64 bits; the device hash is shifted
        // into the upper 32 bits of the low half and the serial hash ORed in.
        UUID deviceUuid = new UUID(networkID.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        // UUID text is 36 characters, so the returned id is 38 characters long.
        String deviceId = "FF" + deviceUuid.toString();
        return deviceId;
    }

    /**
     * Has no fallbacks or exception handling and puts ANDROID_ID, not the network id, in the high
     * bits, so it does not match createDeviceId; the CRC-32 is an unsigned value from 0 to
     * 4294967295 held in a long.
     */
    public static long getDeviceIdCRC32(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice;
        final String tmSerial;
        final String androidId;

        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();

        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        final String deviceId = deviceUuid.toString();
        CRC32 crc32 = new CRC32();

        crc32.update(deviceId.getBytes());
        long crc32Value = crc32.getValue();

        return crc32Value;
    }

    /**
     * Returns the consumer friendly device name
     */
    private static String getDeviceName() {
        // The prefix test is case-sensitive: manufacturer "maker" with model "maker 5" gives
        // "Maker 5", and with model "Z5" gives "Maker Z5".
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character changes; null or empty input gives an empty string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Returns null when there is no package manager, when the app's own package is not found, or
     * when the chosen PackageInfo field is null.
     */
    public static String getPackageInfo(Context context, PackageInfoField packageInfoField) {
        String result = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return null;
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            switch (packageInfoField) {
                case APP_VERSION:
                    result = packageInfo.versionName;
                    break;
                case BUNDLE_ID:
                    result = packageInfo.packageName;
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    public enum PackageInfoField {
        APP_VERSION,
        BUNDLE_ID
    }
}
