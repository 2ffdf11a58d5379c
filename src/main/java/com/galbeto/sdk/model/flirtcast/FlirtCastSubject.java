package com.galbeto.sdk.model.flirtcast;

/**
 * Pairs a subject id with its display text; toString returns the text so list widgets show it.
 */
public class FlirtCastSubject {
    private String subjectId;
    private String subjectText;

    public FlirtCastSubject(String subjectId, String subjectText) {
        setSubjectId(subjectId);
        setSubjectText(subjectText);
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectText() {
        return subjectText;
    }

    public void setSubjectText(String subjectText) {
        this.subjectText = subjectText;
    }

    @Override
    public String toString() {
        return getSubjectText();
    }
}
