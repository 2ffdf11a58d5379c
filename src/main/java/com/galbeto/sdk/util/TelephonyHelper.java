package com.galbeto.sdk.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

/**
 * Reads the device's own e-mail account and phone number, and checks what the user typed.
 */
public class TelephonyHelper {

    /**
     * The first device account whose name is an e-mail address, or null.
     */
    public static String getFirstAccountEmail(FragmentActivity activity) {
        try {
            for (Account account : AccountManager.get(activity).getAccounts()) {
                if (isEmail(account.name)) {
                    return account.name;
                }
            }
        } catch (SecurityException e) {
            Debug.logW("TelephonyHelper", "No access to accounts: " + e.getMessage());
        }
        return null;
    }

    /**
     * The SIM's phone number, or null when it is unknown or may not be read.
     */
    public static String getPhoneNumber(FragmentActivity activity) {
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            String number = manager.getLine1Number();
            return TextUtils.isEmpty(number) ? null : number;
        } catch (SecurityException e) {
            Debug.logW("TelephonyHelper", "No access to the phone number: " + e.getMessage());
            return null;
        }
    }

    public static boolean isEmail(CharSequence text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isPhoneNumber(CharSequence text) {
        return !TextUtils.isEmpty(text) && Patterns.PHONE.matcher(text).matches();
    }
}
