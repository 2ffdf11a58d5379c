/*
 * Login form shown inside an AuthFragment parent, which it gets from getParentFragment and asks to
 * set up its shared UI. A click on the password field's drawable, or a call to
 * showRestorePassword, records a click and opens the parent's restore password screen. The back
 * button hides the keyboard and goes back, and a login event also hides the keyboard after the
 * base handling.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.manager.FeatureManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.ui.fragment.AuthFragment;
import com.galbeto.sdk.ui.fragment.BaseSocialFragment;
import com.galbeto.sdk.ui.widget.EditTextWithClickableDrawables;

public class LoginFragment extends BaseSocialFragment {

    protected FeatureManager featureManager;
    private AuthFragment authFragment;
    protected View forgotPasswordView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature manager is read in onCreate, so subclasses can use it from onCreateView
        // onward.
        featureManager = application.getFeatureManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI runs before authFragment is set, so it and its overrides must not use
        // authFragment.
        initUI();
        // The parent fragment must be an AuthFragment; the cast throws otherwise.
        authFragment = (AuthFragment) getParentFragment();
        authFragment.initUI();
        authFragment.setPasswordDrawableClickListener(new EditTextWithClickableDrawables.DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                trackClickAction(GATracking.Label.TERMS_AND_CONDITIONS);
                authFragment.showRestorePasswordFragment();
            }
        });
    }

    @Override
    public void initUI() {
        super.initUI();
        forgotPasswordView = getView().findViewById(R.id.login_forgot_password);
        forgotPasswordView.setOnClickListener(getForgotPasswordClickListener());
        View btnBack = getView().findViewById(R.id.btn_reg_back);
        btnBack.setOnClickListener(backBtnClickListener);
    }

    /**
     * Returns null here, which leaves the forgot password view with no click listener unless a
     * subclass overrides this.
     */
    protected View.OnClickListener getForgotPasswordClickListener() {
        return null;
    }

    private View.OnClickListener backBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            trackClickAction(GATracking.Label.BACK);
            hideKeyboard();
            getActivity().onBackPressed();
        }
    };

    @Override
    public void onEvent(BusEventLogin event) {
        super.onEvent(event);
        hideKeyboard();
    }

    /**
     * Relies on authFragment, so it is usable only after onActivityCreated has run.
     */
    protected void showRestorePassword() {
        trackClickAction(GATracking.Label.TERMS_AND_CONDITIONS);
        authFragment.showRestorePasswordFragment();
    }

    private void trackClickAction(GATracking.Label label) {
        application.getTrackingManager().trackEvent(GATracking.Category.LOGIN, GATracking.Action.CLICK, label);
    }

}
