/*
 * Carries a profile's online state as parsed by Gson: a flag, a Date for when it was updated, and
 * a separate recently-online value kept as a raw string.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings("unused")
public class ProfileStatus {
    @Expose
    @SerializedName("online_status")
    private boolean onlineStatus;
    /**
     * Gson's configured date format decides which strings parse into this Date.
     */
    @Expose
    @SerializedName("online_status_updated")
    private Date onlineStatusUpdated;
    /**
     * The key mixes a hyphen and an underscore, so it must match the server's spelling exactly.
     */
    @Expose
    @SerializedName("recently-online_status")
    private String recentlyOnlineStatus;

    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public Date getOnlineStatusUpdated() {
        return onlineStatusUpdated;
    }

    public String getRecentlyOnlineStatus() {
        return recentlyOnlineStatus;
    }
}
