/*
 * Callback that hands the entered SearchData to whoever runs the search.
 */
package com.galbeto.sdk.ui.fragment;

import com.galbeto.sdk.model.SearchData;

public interface SearchFragmentActions {
    void onSearchClick(SearchData searchData);
}
