/*
 * Supplies the SDK's MainActivity class as the main activity class the SDK authentication fragment
 * asks for.
 */
package com.valdatec.ui.fragment;

import com.galbeto.sdk.ui.activity.MainActivity;

public class AuthFragment extends com.galbeto.sdk.ui.fragment.AuthFragment {

    @Override
    protected Class getMainActivityClass() {
        return MainActivity.class;
    }

}
