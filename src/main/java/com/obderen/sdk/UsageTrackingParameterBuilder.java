package com.obderen.sdk;

import android.content.Context;
import android.provider.Settings;

import com.obderen.clientapi.ObderenHttpApiParameters;

/**
 * Builds the parameters that identify this install to the Obderen servers.
 */
public class UsageTrackingParameterBuilder {

    /**
     * The site id set on Obderen, the install referrer, the app's package and the device's
     * ANDROID_ID.
     */
    public ObderenHttpApiParameters buildObderenHttpApiParameters(Context context, String referrer) {
        ObderenHttpApiParameters params = new ObderenHttpApiParameters();
        params.addNameValuePair("siteId", String.valueOf(Obderen.getObderen().getSiteId()));
        params.addNameValuePair("referrer", referrer);
        params.addNameValuePair("packageName", context.getPackageName());
        params.addNameValuePair("deviceId",
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        return params;
    }
}
