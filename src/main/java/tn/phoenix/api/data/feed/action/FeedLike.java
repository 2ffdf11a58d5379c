/*
 * A feed action with an isNew flag parsed from JSON.
 */
package tn.phoenix.api.data.feed.action;

import com.google.gson.annotations.Expose;

public class FeedLike extends BaseFeedAction{

    @Expose
    private boolean isNew;
}
