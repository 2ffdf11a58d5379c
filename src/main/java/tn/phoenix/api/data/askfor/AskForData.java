/*
 * Holds an action string parsed from JSON, which callers can compare with the two constants below.
 */
package tn.phoenix.api.data.askfor;

import com.google.gson.annotations.Expose;

public class AskForData {

    public static final String ACTION_CONFIRM = "confirm";
    public static final String ACTION_REDIRECT = "redirect";
    @Expose
    private String action;

    public String getAction() {
        return action;
    }
}
