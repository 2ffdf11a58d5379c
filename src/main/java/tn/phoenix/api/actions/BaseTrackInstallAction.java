/*
 * Builds the shared parameters of the /track/installAndroid request from the app's package info,
 * the session's device ids and the phone's settings. Subclasses call addBaseRequestParams from
 * their own request setup and may add more fields after it.
 */
package tn.phoenix.api.actions;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.io.File;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;

public abstract class BaseTrackInstallAction extends ServerAction<ServerResponse> {
    private Context context;


    public BaseTrackInstallAction(Context context) {
        this.context = context;
    }


    @Override
    public String getUrl() {
        return "/track/installAndroid";
    }

    /**
     * Parameters are put one by one, so if a NameNotFoundException is thrown partway, those
     * already added stay in params and the rest are skipped; the exception is only printed, never
     * rethrown.
     */
    protected void addBaseRequestParams(RequestParams params, ServerSession session) {
        try {
            // Looks up the app's own package, so versionName and packageName describe the running
            // build.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("appVersion", pInfo.versionName);
            params.put("bundleId", pInfo.packageName);
            params.put("os", "android");
            params.put("deviceType", "android");
            // Both the current device id and the multisite device id are sent, each read from the
            // session passed in.
            params.put("deviceId", session.getDeviceId());
            params.put("migratedDeviceId", session.getDeviceIDMultisite());
            long firstInstallTime;
            // PackageInfo.firstInstallTime exists only from API level 9, so older devices fall
            // back to the last-modified time of the installed APK file, both in milliseconds.
            if (Build.VERSION.SDK_INT > 8) {
                firstInstallTime = pInfo.firstInstallTime;
            } else {
                // This second lookup can also throw NameNotFoundException, which would skip
                // firstInstallTime and every later parameter.
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pInfo.packageName, 0);
                String app = appInfo.sourceDir;
                firstInstallTime = new File(app).lastModified();
            }
            params.put("firstInstallTime", firstInstallTime);
            // ANDROID_ID is read from secure settings and sent alongside the session's device ids.
            params.put("internalDeviceIdentifier", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String phoneNumber = telephonyManager.getLine1Number();
            // The phone number is optional: a null or empty line number from the telephony service
            // leaves the phoneNumber key out.
            if (!TextUtils.isEmpty(phoneNumber)) {
                params.put("phoneNumber", phoneNumber);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
    }
}
