/*
 * Contact-us form data: a map of categories keyed by id, plus the selected category, subject and
 * message, read from the keys categoryId, subjectId and message.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ContactUsData {

    @Expose
    @SerializedName("categoryId")
    private String selectedCategoryId;

    @Expose
    @SerializedName("subjectId")
    private String selectedSubjectId;

    @Expose
    @SerializedName("message")
    private String selectedMessage;

    /**
     * The selected ids are plain strings and are not checked against this map here.
     */
    @Expose
    private Map<String, ContactUsCategoryData> categories;

    public String getSelectedCategoryId() {
        return selectedCategoryId;
    }

    public String getSelectedSubjectId() {
        return selectedSubjectId;
    }

    public String getSelectedMessage() {
        return selectedMessage;
    }

    public Map<String, ContactUsCategoryData> getCategories() {
        return categories;
    }
}
