/*
 * Minimum app version reported by the server. It reads 0 when the response omits it, so any check
 * against it then passes.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

@SuppressWarnings("unused")
public class VersionCheckData {
    @Expose
    private int minAppVersion;

    public int getMinAppVersion() {
        return minAppVersion;
    }
}
