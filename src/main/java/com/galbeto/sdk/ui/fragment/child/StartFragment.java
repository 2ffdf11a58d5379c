/*
 * Builds the start screen inside an AuthFragment parent. It wires the email login and registration
 * links to the parent's showLogin and showRegistrationFragment, sets up the Facebook and Google+
 * buttons through the base class, and asks the parent to start its animated login layout when the
 * parent allows it. The showContent flag records whether the root container is visible, and
 * onActivityCreated applies it again so the last state set carries over to a recreated view.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.fragment.AuthFragment;
import com.galbeto.sdk.ui.fragment.BaseSocialFragment;
import com.galbeto.sdk.ui.fragment.IContentFragment;

public class StartFragment extends BaseSocialFragment implements IContentFragment {

    protected View loginLink;
    protected View registrationLink;

    private boolean showContent = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initUI runs before super.onActivityCreated, so the links and social buttons already
        // exist when the base class code runs.
        initUI();
        super.onActivityCreated(savedInstanceState);
        if (showContent) {
            showContent();
        } else {
            hideContent();
        }
    }

    @Override
    public void initUI() {
        // The parent fragment must be an AuthFragment, or this cast fails. Both click listeners
        // keep this reference.
        final AuthFragment authFragment = (AuthFragment) getParentFragment();
        // reg & login
        loginLink = getView().findViewById(R.id.start_login_with_email);
        registrationLink = getView().findViewById(R.id.start_reg_with_email);

        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authFragment.showLogin();
            }
        });
        registrationLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authFragment.showRegistrationFragment();
            }
        });

        // social
        initFacebookButton();
        initGooglePlusButton();

        // The parent decides whether the animated layout applies; its views are initialised before
        // it is shown.
        if (authFragment.canShowAnimatedLoginLayout()) {
            authFragment.initLoginAnimationViews();
            authFragment.showLoginAnimatedLayout();
        }
    }

    public void hideContent() {
        showContent = false;
        getView().findViewById(R.id.root_container).setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        showContent = true;
        // Before the view exists, only the flag changes; onActivityCreated applies it later.
        if (getView() != null) {
            getView().findViewById(R.id.root_container).setVisibility(View.VISIBLE);
        }
    }

    public boolean isContentShown() {
        return showContent;
    }
}
