/*
 * Holds the pins list from the pinsEvent JSON key; each entry carries a user, a creation date and
 * an isNew flag.
 */
package tn.phoenix.api.data.feed.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import tn.phoenix.api.data.feed.action.FeedPin;

public class PinsResponseData {
    @Expose
    @SerializedName("pinsEvent")
    private List<FeedPin> pins;

    public List<FeedPin> getPins() {
        return pins;
    }

}
