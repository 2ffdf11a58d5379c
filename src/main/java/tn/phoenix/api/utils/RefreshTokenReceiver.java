/*
 * Receives an intent whose "referrer" extra may hold a refresh token. The extra is URL-decoded,
 * extractRefreshToken cuts out the value after "refresh_token", and a non-empty value is stored in
 * default shared preferences under "refresh_token_key" before a RefreshTokenReceivedEvent is
 * posted on the default EventBus, so subscribers can read the stored value.
 */
package tn.phoenix.api.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;

import tn.phoenix.api.messages.RefreshTokenReceivedEvent;

public class RefreshTokenReceiver extends BroadcastReceiver {
    private static final String URL_KEY_REFERRER = "referrer";
    private static final String TAG = "Token Receiver";
    private static final String REFRESH_TOKEN_KEY = "refresh_token";

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey(URL_KEY_REFERRER)) {
                String referrerDecoded;
                String referrerString = extras.getString(URL_KEY_REFERRER);
                if (referrerString == null) {
                    return;
                }
                try {
                    // The one-argument decode uses the platform default charset; malformed percent
                    // escapes throw and end the handling with nothing stored.
                    referrerDecoded = URLDecoder.decode(referrerString);
                } catch (IllegalArgumentException e) {
                    return;
                }
                StringBuilder cutValueBuffer = new StringBuilder();
                extractRefreshToken(referrerDecoded, cutValueBuffer);
                final String tokenKey = cutValueBuffer.toString();
                if (!TextUtils.isEmpty(tokenKey)) {
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // commit writes synchronously, so the token is saved before the event is
                    // posted.
                    sharedPrefs.edit().putString("refresh_token_key", tokenKey).commit();
                    EventBus.getDefault().post(new RefreshTokenReceivedEvent());
                }
            }
        }
    }

    /**
     * Appends to cutValueBuffer the text from one character past the first "refresh_token" to the
     * next "&" or the end: "a=1&refresh_token=XYZ&b=2" yields "XYZ" and returns "a=1&b=2", while
     * "a=1&refresh_token=XYZ" yields "XYZ" and returns "a=1" once the trailing "&" is dropped;
     * without the key the buffer stays empty and orig is returned.
     */
    private String extractRefreshToken(String orig, StringBuilder cutValueBuffer) {
        int index = orig.indexOf(REFRESH_TOKEN_KEY);
        if (index >= 0) {
            StringBuilder buffer = new StringBuilder();
            int index2 = index + REFRESH_TOKEN_KEY.length();
            index2 = orig.indexOf("&", index2);
            if (index > 0) {
                buffer.append(orig.substring(0, index));
            }
            if (index2 > 0) {
                buffer.append(orig.substring(index2 + 1, orig.length()));
            }
            if (index2 < 0) {
                index2 = orig.length();
            }
            int len = REFRESH_TOKEN_KEY.length();
            cutValueBuffer.append(orig.substring(Math.min(index + len + 1, index2), index2));
            if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == '&') {
                buffer.deleteCharAt(buffer.length() - 1);
            }
            orig = buffer.toString();
        }
        return orig;
    }
}
