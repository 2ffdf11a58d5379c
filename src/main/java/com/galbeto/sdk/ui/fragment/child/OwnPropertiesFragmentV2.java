/*
 * Same editing as OwnPropertiesFragment, but it inflates the fragment_own_properties_v2 layout
 * instead of the shared info-list layout.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;

public class OwnPropertiesFragmentV2 extends OwnPropertiesFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_own_properties_v2, container, false);
    }

}
