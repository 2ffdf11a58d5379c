/*
 * Makes the SDK own-profile fragment use this package's OwnPropertiesFragment, and through it
 * EditableItemsAdapter, for the properties section.
 */
package com.valdatec.ui.fragment;

import com.valdatec.ui.fragment.child.OwnPropertiesFragment;

public class OwnProfileFragment extends com.galbeto.sdk.ui.fragment.OwnProfileFragment {

    @Override
    protected OwnPropertiesFragment createPropertiesFragment() {
        return new com.valdatec.ui.fragment.child.OwnPropertiesFragment();
    }

}
