/*
 * A feed action that also carries the comment text.
 */
package tn.phoenix.api.data.feed.action;

import com.google.gson.annotations.Expose;

public class FeedComment extends BaseFeedAction {
    @Expose
    private String comment;

    public String getComment() {
        return comment;
    }
}
