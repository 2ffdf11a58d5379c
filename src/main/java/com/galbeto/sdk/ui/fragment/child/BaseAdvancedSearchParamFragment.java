/*
 * Base for fragments that edit one part of an advanced search: the owner passes in the SearchData
 * to edit and a listener, and the subclass calls onEditFinish when editing ends.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.support.v4.app.Fragment;

import com.galbeto.sdk.model.SearchData;

public abstract class BaseAdvancedSearchParamFragment extends Fragment {

    public static interface OnSearchCriteriaEditFinish {

        void onEditFinish();
    }

    protected SearchData searchData;
    protected OnSearchCriteriaEditFinish editFinishListener;

    public void setSearchData(final SearchData searchData) {
        this.searchData = searchData;
    }

    public void setOnEditFinish(final OnSearchCriteriaEditFinish listener) {
        editFinishListener = listener;
    }

    public void onEditFinish() {
        // Does nothing when no listener has been set.
        if (editFinishListener != null) {
            editFinishListener.onEditFinish();
        }
    }
}
