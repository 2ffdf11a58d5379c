/*
 * Holds the server reply for reporting a user: whether a report already exists, whether a cancel
 * worked, the chosen reason id, and the reasons to offer.
 */
package tn.phoenix.api.data.reportUser;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

import tn.phoenix.api.data.ProfilePropertyDictionaries;
import tn.phoenix.api.data.Property;

public class ReportUserReasonsData {
    /**
     * This is typed as Object so that any JSON value counts; isAlreadyReported is true only when
     * the key is present and not null.
     */
    @Expose
    Object alreadyReported;
    @Expose
    boolean cancelSuccess;
    @Expose
    int chosenReasonId;
    @Expose
    ProfilePropertyDictionaries.PropertyArray reportReasons;

    public boolean isAlreadyReported() {
        return alreadyReported != null;
    }

    public int getChosenReasonId() {
        return chosenReasonId;
    }

    public boolean isCancelSucceed() {
        return cancelSuccess;
    }

    /**
     * Returns the PropertyArray as it is, which compiles because PropertyArray is an ArrayList of
     * Property.
     */
    public ArrayList<Property> getReasonList() {
        return reportReasons;
    }
}
