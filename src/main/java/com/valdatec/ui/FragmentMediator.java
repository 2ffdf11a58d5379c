/*
 * Maps the SDK's abstract screen factories to this app's fragments and auth activity. It adds the
 * navigation bottom menu to the allowed set and reuses an existing search screen. The base
 * mediator calls the create hooks whenever it needs a fragment.
 */
package com.valdatec.ui;

import android.content.Context;

import com.galbeto.sdk.ui.fragment.BaseFragment;
import com.galbeto.sdk.ui.fragment.BaseUserProfileFragment;
import com.galbeto.sdk.ui.fragment.BottomMenuUserProfile;
import com.galbeto.sdk.ui.fragment.UserProfileFragment;
import com.valdatec.ui.activity.AuthActivity;
import com.valdatec.ui.fragment.AuthFragment;
import com.valdatec.ui.fragment.BottomMenuNavigation;
import com.valdatec.ui.fragment.OwnProfileFragment;
import com.valdatec.ui.fragment.SearchFragmentMain;

public class FragmentMediator extends com.galbeto.sdk.ui.FragmentMediator {
    public FragmentMediator(Context context) {
        super(context);
    }
    
    /**
     * The base list is filled first, and then the navigation menu class is added, so
     * BottomMenuNavigation is accepted alongside the SDK defaults.
     */
    @Override
    protected void initAllowedBottomMenus() {
        super.initAllowedBottomMenus();
        allowedBottomMenus.add(BottomMenuNavigation.class);
    }
    
    @Override
    protected BaseFragment createOwnProfileFragment() {
        return new OwnProfileFragment();
    }
    
    /**
     * Other users' profiles use the SDK's own UserProfileFragment, while the user's own profile
     * uses the app's OwnProfileFragment.
     */
    @Override
    protected BaseUserProfileFragment createUserProfileFragment() {
        return new UserProfileFragment();
    }
    
    @Override
    protected AuthFragment createAuthFragment() {
        return new AuthFragment();
    }
    
    @Override
    protected Class getAuthActivityClass() {
        return AuthActivity.class;
    }
    
    @Override
    protected SearchFragmentMain createMainSearchFragment() {
        return new SearchFragmentMain();
    }
    
    @Override
    protected BottomMenuUserProfile createBottomMenuUserProfile() {
        return new BottomMenuUserProfile();
    }
    
    @Override
    protected BottomMenuNavigation createBottomMenuNavigation() {
        return new BottomMenuNavigation();
    }
    
    /**
     * Reuses a search fragment the mediator can already find and creates a SearchFragmentMain only
     * when none exists, which avoids stacking duplicate search screens.
     */
    @Override
    public void showSearch() {
        BaseFragment fragment = findSearchFragment();
        if ( fragment == null ) {
            fragment = createMainSearchFragment();
        }
        showFragment(fragment, false);
    }
    
}
