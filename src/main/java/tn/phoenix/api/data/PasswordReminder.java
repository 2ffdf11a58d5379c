/*
 * Holds a validity flag, read from the key isValid, and an accompanying message.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

public class PasswordReminder {

    @Expose
    private boolean isValid;

    @Expose
    private String message;

    public boolean isValid() {
        return isValid;
    }

    public String getMessage() {
        return message;
    }
}
