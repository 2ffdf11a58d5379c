/*
 * Holds a list of MailMessage that starts empty and is replaced by a parsed messages value.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class MessagesData {

    @Expose
    private List<MailMessage> messages = new ArrayList<>();

    public List<MailMessage> getMessages() {
        return messages;
    }
}
