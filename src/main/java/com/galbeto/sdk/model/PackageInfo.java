/*
 * Holds a class name, package name and process name and serialises them into a JSON object under
 * the keys classname, packagename and processname.
 */
package com.galbeto.sdk.model;

import com.galbeto.sdk.util.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageInfo {

    private String classname;
    private String packagename;
    private String processname;

    public PackageInfo(String classname, String packagename, String processname) {
        this.classname = classname;
        this.packagename = packagename;
        this.processname = processname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setProcessname(String processname) {
        this.processname = processname;
    }

    /**
     * Builds a fresh JSONObject on each call. Putting a null value with org.json removes that key,
     * so unset names are omitted. If put throws, the error is logged and the partly filled object
     * is returned rather than the exception propagating.
     */
    public JSONObject getPackageInfo (){
        JSONObject packageInfo = new JSONObject();
        try {
            packageInfo.put("classname", classname);
            packageInfo.put("packagename", packagename);
            packageInfo.put("processname", processname);
        } catch (JSONException e) {
            Debug.logD("NetworkManager", "RequestSadTask getPackageInfo exception: " + e);
        }
        return packageInfo;
    }

}
