/*
 * Sends a GET with the platform name and the installed app's versionCode and expects
 * VersionCheckData back. The Context is used only to read the package info when the request is
 * built.
 */
package tn.phoenix.api.actions;

import android.content.Context;
import android.content.pm.PackageManager;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.VersionCheckData;

/**
 * Asks for the oldest app version the server still serves.
 */
public class VersionCheckAction extends ServerAction<ServerResponse<VersionCheckData>> {

    private final Context context;

    public VersionCheckAction(Context context) {
        this.context = context;
    }

    @Override
    public String getUrl() {
        return "/site/version";
    }

    @Override
    public RequestType getType() {
        // With GET, loopj places the parameters in the query string instead of a form body.
        return RequestType.GET;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        params.put("os", "android");
        try {
            // versionCode is the integer build number from the package manifest, not the visible
            // version name.
            params.put("appVersion", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup throws, the stack trace is printed and the request still goes
            // out, carrying only "os".
            e.printStackTrace();
        }
    }
}
