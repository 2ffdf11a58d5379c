/*
 * Collects the ids of a chosen subject, category and message, plus optional custom subject and
 * message text, and turns them into a query-string fragment for sending. Custom text is
 * URL-encoded; the ids are sent whenever either text is missing.
 */
package com.galbeto.sdk.model.flirtcast;

import java.net.URLEncoder;

public class FlirtCast {
    private String subjectId;
    private String categoryId;
    
    private String message;
    private String subject;
    
    private String messageId;

    public FlirtCast(FlirtCastSubject subject, FlirtCastCategory category) {
        subjectId = subject.getSubjectId();
        categoryId = category.getCategoryId();
        
        // Copies the category's currently selected message id, so the category must already hold a
        // message or getMessageId throws NullPointerException.
        messageId = category.getMessageId();
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getMessageText() {
        return message;
    }

    public void setMessageText(String message) {
        this.message = message;
    }

    public String getSubjectText() {
        return subject;
    }

    public void setSubjectText(String subject) {
        this.subject = subject;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Each parameter starts with '&', so the result is meant to be appended to an existing query.
     * Example: subject "Hi" set and message null gives
     * "&subject=Hi&subject_id=…&message_id=…&category_id=…". With both set, only the two text
     * parameters appear, and with neither set, only the ids appear.
     */
    public String getSendParams() {
        StringBuilder result = new StringBuilder();
        
        if (subject != null) {
            // The one-argument URLEncoder.encode uses the platform default charset; the ids below
            // are appended unencoded.
            result.append("&subject=").append(URLEncoder.encode(subject));
        }
        
        if (message != null) {
            result.append("&message=").append(URLEncoder.encode(message));
        }
        
        if (subject == null || message == null) {
            result.append("&subject_id=").append(subjectId);
            result.append("&message_id=").append(messageId);
            result.append("&category_id=").append(categoryId);
        }
        
        return result.toString();
    }
}
