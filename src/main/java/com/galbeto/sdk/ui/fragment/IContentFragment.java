package com.galbeto.sdk.ui.fragment;

/**
 * Implemented by fragments that can be told to show their content.
 */
public interface IContentFragment {
	
	void showContent();
}
