/*
 * Feed action row for a comment. It adds a comment text view to the shared user header and shows
 * the comment with its emoji drawn as images.
 */
package com.galbeto.sdk.ui.widget.feed;

import android.content.Context;
import android.text.Editable;
import android.widget.TextView;

import com.galbeto.sdk.R;

import tn.phoenix.api.data.feed.action.BaseFeedAction;
import tn.phoenix.api.data.feed.action.FeedComment;

public class FeedActionCommentView extends BaseFeedActionView {
    private TextView commentView;
    
	public FeedActionCommentView(Context context) {
		super(context);
	}
    
    @Override
    protected void init() {
        super.init();

        // Runs from the base constructor, so commentView exists before any bindAction call.
        commentView = (TextView) findViewById(R.id.item_feed_action_comment);
    }

    @Override
	protected int getLayoutId() {
		return R.layout.list_item_feed_comments;
	}

	@Override
	public void bindAction(BaseFeedAction action) {
		super.bindAction(action);
		// Assumes the action is a FeedComment; any other action type throws ClassCastException.
		FeedComment comment = (FeedComment) action;
        // The comment is copied into an Editable so the resource manager can add emoji spans to it
        // in place before it is shown.
        Editable editable = Editable.Factory.getInstance().newEditable(comment.getComment());
        application.getResourceManager().emotifyUnicodeSpannable(getContext(), editable);
		commentView.setText(editable);
	}
}
