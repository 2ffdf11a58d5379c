/*
 * One subject inside a contact-us category: a title, a message and that message's id, all strings.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

public class ContactUsSubjectData {

    @Expose
    private String title;

    @Expose
    private String message;

    @Expose
    private String messageId;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageId() {
        return messageId;
    }
}
