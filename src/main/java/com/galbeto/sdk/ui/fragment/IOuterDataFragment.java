package com.galbeto.sdk.ui.fragment;

import java.util.List;

/**
 * Implemented by fragments whose list data is supplied from outside.
 */
public interface IOuterDataFragment<T> {
	
	/**
	 * Set data on one go.
	 */
	void setData(List<T> items);
}
