/*
 * Reads one status; the JSON string send becomes SEND, and any other value yields null.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContactUsSendStatus {

    public enum Status {
        @SerializedName("send") SEND
    }

    @Expose
    private Status status;

    public Status getStatus() {
        return status;
    }
}
