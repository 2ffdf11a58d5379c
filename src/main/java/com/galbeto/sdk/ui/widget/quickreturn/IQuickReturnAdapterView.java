/*
 * Contract the quick-return controller uses to measure a scrolling view: first visible row, item
 * height, total content height and child positions.
 */
package com.galbeto.sdk.ui.widget.quickreturn;

import android.view.View;

public interface IQuickReturnAdapterView {
	public int getFirstVisiblePosition();

	public int getItemHeight();

	public int getFullViewHeight(int quickReturnHeight);

	public int getChildTopAtPosition(int position);

	public View getChildAtPosition(int position);

	public int getItemsCount();
}
