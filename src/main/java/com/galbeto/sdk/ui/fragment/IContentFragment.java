package com.galbeto.sdk.ui.fragment;

/**
 * Implemented by fragments that can be told to show or hide their content.
 */
public interface IContentFragment {
	
	void showContent();

	void hideContent();

	boolean isContentShown();
}
