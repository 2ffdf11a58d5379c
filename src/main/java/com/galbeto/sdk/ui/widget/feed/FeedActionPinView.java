package com.galbeto.sdk.ui.widget.feed;

import android.content.Context;

import com.galbeto.sdk.R;

/**
 * Feed action row for a pin, using the same users layout as the like row.
 */
public class FeedActionPinView extends BaseFeedActionView {
	public FeedActionPinView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.list_item_feed_users;
	}
}
