/*
 * Sticky-header list that routes scroll events to a quick-return controller and then to any caller
 * listener, reading child geometry from the wrapped inner list. Its total height adds header and
 * footer heights to the row total.
 */
package com.galbeto.sdk.ui.widget.quickreturn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class QuickReturnStickyListView extends StickyListHeadersListView implements IQuickReturnAdapterView {
	private QuickReturnViewController		quickReturnController;
	/**
	 * Calls the controller first, then the caller's delegate if one is set.
	 */
	private android.widget.AbsListView.OnScrollListener	scrollListener			= new AbsListView.OnScrollListener() {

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

	public QuickReturnStickyListView(Context context) {
		super(context);
		init();
	}

	public QuickReturnStickyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QuickReturnStickyListView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		init();
	}

	/**
	 * The caller's listener becomes a delegate, and super receives the internal one so the
	 * controller still sees scroll events.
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
		return getAdapter().getCount();
	}

	@Override
	public View getChildAtPosition(int position) {
		// Children are read from the wrapped ListView, which holds the row views.
		return this.getWrappedList().getChildAt(position);
	}

	@Override
	public int getChildTopAtPosition(int position) {
		return getChildAtPosition(position).getTop();
	}

	public void setQuickReturnView(View view) {
		quickReturnController.setQuickReturnView(view);
	}

	@Override
	public int getFullViewHeight(int quickReturnHeight) {
		int numOfRows = getAdapter().getCount();
		// Rows times row height plus header and footer heights: 10 rows at 80 with 40 of headers
		// and 0 of footers give 840.
		return quickReturnHeight * numOfRows + getFootersHeight() + getHeadersHeight();
	}

	@Override
	public int getHeadersHeight() {
		// Reports 0 when no header views have been added; otherwise it defers to the library's own
		// sum.
		return getHeaderViewsCount() == 0 ? 0 : super.getHeadersHeight();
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
