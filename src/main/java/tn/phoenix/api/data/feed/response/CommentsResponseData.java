/*
 * Wraps the list of feed comments read from the comments key.
 */
package tn.phoenix.api.data.feed.response;

import com.google.gson.annotations.Expose;

import java.util.List;

import tn.phoenix.api.data.feed.action.FeedComment;

public class CommentsResponseData {
    @Expose
    private List<FeedComment> comments;

	public List<FeedComment> getComments() {
		return comments;
	}

}
