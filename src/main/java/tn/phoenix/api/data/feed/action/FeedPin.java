/*
 * A feed action for a pin, carrying an isNew flag from JSON.
 */
package tn.phoenix.api.data.feed.action;

import com.google.gson.annotations.Expose;

public class FeedPin extends BaseFeedAction {

    @Expose
    private boolean isNew;
}
