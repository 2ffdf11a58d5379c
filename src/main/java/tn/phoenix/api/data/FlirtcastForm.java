/*
 * Wraps a list of message strings; the list stays null when the JSON omits it.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

import java.util.List;

public class FlirtcastForm {

    @Expose
    private List<String> messages;

    public List<String> getMessages() {
        return messages;
    }
}
