/*
 * Carries the sender, target user, action and event time of a photo request, all read through
 * getters.
 */
package tn.phoenix.api.messages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AskForPhotoMessage extends ServerMessage {

    @Expose
    private String       userId;
    @Expose
    private String       toUserId;
    @Expose
    private String       action;
    /**
     * The JSON key is eventAt, and the value is kept in seconds.
     */
    @Expose
    @SerializedName( "eventAt" )
    private long time;

    public String getUserId() {
        return userId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getAction() {
        return action;
    }

    /**
     * Converts seconds to milliseconds, so 1500 gives 1500000.
     */
    public long getTime() {
        return time * 1000;
    }
}
