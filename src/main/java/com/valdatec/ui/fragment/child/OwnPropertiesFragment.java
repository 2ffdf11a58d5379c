/*
 * Makes the SDK own-properties fragment list its rows through this package's EditableItemsAdapter,
 * built from createItems and the host activity.
 */
package com.valdatec.ui.fragment.child;

import android.widget.BaseAdapter;

import com.valdatec.ui.adapter.EditableItemsAdapter;

public class OwnPropertiesFragment extends com.galbeto.sdk.ui.fragment.child.OwnPropertiesFragment {

    @Override
    protected BaseAdapter createAdapter() {
        return new EditableItemsAdapter(createItems(), getActivity());
    }
}
