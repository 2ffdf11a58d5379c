/*
 * Grid that feeds its scroll events to a quick-return controller and still passes them to any
 * caller listener. It reports its geometry in rows, dividing item positions by the column count,
 * so the controller can compute offsets.
 */
package com.galbeto.sdk.ui.widget.quickreturn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

public class QuickReturnGridView extends GridView implements IQuickReturnAdapterView {
	private QuickReturnViewController		quickReturnController;
	/**
	 * Installed in place of any caller listener; the controller sees each event first, then the
	 * caller's delegate if one is set.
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
	/**
	 * Stays 0 until setNumColumns has run; the row arithmetic below divides by it.
	 */
	private int columnCount;

	public QuickReturnGridView(Context context) {
		super(context);
		init();
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		this.columnCount = numColumns;
	}

	public QuickReturnGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QuickReturnGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Keeps the caller's listener as a delegate and registers the internal one, so the controller
	 * keeps receiving events no matter who sets a listener.
	 */
	@Override
	public void setOnScrollListener(android.widget.AbsListView.OnScrollListener onScrollListener) {
		this.scrollListenerDelegate = onScrollListener;
		super.setOnScrollListener(scrollListener);
	}

	private void init() {
		quickReturnController = new QuickReturnViewController(getContext(), this);
		quickReturnController.setQuickReturnEnabled(true);
		setFadingEdgeLength(0);
	}

	@Override
	public int getItemsCount() {
		return getAdapter().getCount();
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
		// Height of every row after the first: with 20 items, 2 columns and a height of 100, (20 -
		// 2) * 100 / 2 = 900.
		return (getAdapter().getCount() - columnCount) * quickReturnHeight / columnCount;
	}

	@Override
	public int getFirstVisiblePosition() {
		// Turns the first visible item index into a row index: item 7 in a 3-column grid gives 7 /
		// 3 = 2.
		return super.getFirstVisiblePosition() / columnCount;
	}

	@Override
	public int getChildTopAtPosition(int position) {
		// Measured from the padded content edge, so a row sitting at the top padding reports 0.
		return getChildAtPosition(position).getTop() - getPaddingTop();
	}

	@Override
	public int getItemHeight() {
		View item = getChildAtPosition(0);
		return item != null ? item.getMeasuredHeight() : 0;
	}

}
