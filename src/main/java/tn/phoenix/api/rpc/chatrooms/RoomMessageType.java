/*
 * Room event kinds, each bound by Gson's @SerializedName to the exact text used in JSON.
 */
package tn.phoenix.api.rpc.chatrooms;

import com.google.gson.annotations.SerializedName;

public enum RoomMessageType {
    @SerializedName("replace")
    REPLACE,
    @SerializedName("join")
    JOIN,
    @SerializedName("leave")
    LEAVE,
    @SerializedName("message")
    MESSAGE,
    @SerializedName("videoStop")
    VIDEOSTOP

}
