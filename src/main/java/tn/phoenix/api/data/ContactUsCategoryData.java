/*
 * One contact-us category: a title, a message with its id, and a map of subjects keyed by string
 * id, each subject holding the same three text fields.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

import java.util.Map;

public class ContactUsCategoryData {

    @Expose
    private String title;

    @Expose
    private String message;

    @Expose
    private String messageId;

    @Expose
    Map<String, ContactUsSubjectData> subjects;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageId() {
        return messageId;
    }

    public Map<String, ContactUsSubjectData> getSubjects() {
        return subjects;
    }
}
