/*
 * List that routes scroll events to a quick-return controller before any caller listener and
 * answers the controller's geometry queries in list positions. Unlike the grid, init does not
 * enable quick return; callers switch it with setQuickReturnEnabled.
 */
package com.galbeto.sdk.ui.widget.quickreturn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class QuickReturnListView extends ListView implements IQuickReturnAdapterView {
	private QuickReturnViewController		quickReturnController;
	/**
	 * Calls the controller first, then the caller's delegate when one is set.
	 */
	private android.widget.AbsListView.OnScrollListener	scrollListener			= new OnScrollListener() {

														@Override
														public void onScrollStateChanged(AbsListView view, int scrollState) {
															quickReturnController.onScrollStateChanged(scrollState);
															if (scrollListenerDelegate != null) {
																scrollListenerDelegate.onScrollStateChanged(view, scrollState);
															}
														}

														@Override
														public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
																int totalItemCount) {
															quickReturnController.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
															if (scrollListenerDelegate != null) {
																scrollListenerDelegate.onScroll(view, firstVisibleItem, visibleItemCount,
																		totalItemCount);
															}
														}
													};
	private android.widget.AbsListView.OnScrollListener	scrollListenerDelegate;

	public QuickReturnListView(Context context) {
		super(context);
		init();
	}

	public QuickReturnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QuickReturnListView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		init();
	}

	/**
	 * Keeps the listener the caller passes as a delegate and registers the internal one instead,
	 * so the controller's hook survives.
	 */
	@Override
	public void setOnScrollListener(android.widget.AbsListView.OnScrollListener onScrollListener) {
		this.scrollListenerDelegate = onScrollListener;
		super.setOnScrollListener(scrollListener);
	}

	private void init() {
		quickReturnController = new QuickReturnViewController(getContext(), this);
	}

	@Override
	public int getItemsCount() {
		// Reports one fewer than the adapter count, so 10 adapter rows give 9.
		return getAdapter().getCount() - 1;
	}

	@Override
	public View getChildAtPosition(int position) {
		return this.getChildAt(position);
	}

	public void setQuickReturnView(View view) {
		quickReturnController.setQuickReturnView(view);
	}

	public void notifyDataSetChanged() {
		quickReturnController.notifyDataSetChanged();
	}

	@Override
	public int getFullViewHeight(int quickReturnHeight) {
		// Uses every adapter row with no header or footer adjustment: 10 rows at a height of 80
		// give 800.
		int numOfRows = getAdapter().getCount();
		return quickReturnHeight * numOfRows;
	}

	@Override
	public int getChildTopAtPosition(int position) {
		// Index is among the visible children returned by getChildAt, not an adapter position.
		return getChildAtPosition(position).getTop();
	}

	@Override
	public int getItemHeight() {
		// Indexes past the header children to measure the first data row; returns 0 when that
		// child is not laid out.
		View item = getChildAtPosition(getHeaderViewsCount());
		return item != null ? item.getMeasuredHeight() : 0;
	}

	public void setQuickReturnEnabled(boolean quickReturnEnabled) {
		quickReturnController.setQuickReturnEnabled(quickReturnEnabled);
	}

}
