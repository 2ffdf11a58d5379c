/*
 * Pairs a message with an approved flag read from JSON; a missing flag reads as false.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

public class FlirtCastData {

    @Expose
    private boolean approved;

    @Expose
    private String message;

    public String getMessage() {
        return message;
    }

    public boolean isApproved() {
        return approved;
    }
}
