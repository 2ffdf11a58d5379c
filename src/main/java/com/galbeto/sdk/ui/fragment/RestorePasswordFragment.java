/*
 * Lets the user request a password restore by e-mail and shows the server's answer as a long
 * toast. The restore button sends whatever non-empty text the e-mail field holds through the
 * network manager. The PasswordReminderAction reply arrives in onServerAction, which is registered
 * for in onStart and unregistered in onStop.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.NetworkManager;

import tn.phoenix.api.actions.PasswordReminderAction;

public class RestorePasswordFragment extends Fragment implements IContentFragment{

    private EditText etEmail;
    protected Button btnRestore;

    private NetworkManager networkManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_retrieve_password, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        DatingApplication application = (DatingApplication) getActivity().getApplication();
        networkManager = application.getNetworkManager();
        // Registration made here is paired with unregisterServerActions in onStop.
        networkManager.registerServerAction(this, PasswordReminderAction.class);
    }

    protected void initUI() {
        etEmail = (EditText) getView().findViewById(R.id.etEmail);
        btnRestore = (Button) getView().findViewById(R.id.btnRestore);
        btnRestore.setOnClickListener(onRestoreClickListener);

        // The back button is optional in the layout; when it is absent, no listener is set.
        View backIcon = getView().findViewById(R.id.btn_back);
        if(backIcon != null) {
            backIcon.setOnClickListener(onBackClickListener);
        }
    }

    private View.OnClickListener onRestoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DatingApplication application = (DatingApplication) getActivity().getApplication();
            NetworkManager networkManager = application.getNetworkManager();

            // Only emptiness is checked, so any non-empty text, including spaces or a malformed
            // address, is sent as is. An empty field shows a toast instead.
            if (etEmail != null && etEmail.length() > 0) {
                String emailStr = etEmail.getText().toString();
                networkManager.requestRestorePassword(emailStr);
            } else {
                showMessage(R.string.notification_email_only);
            }

        }
    };

    private void showMessage(int stringId) {
        final String message = getString(stringId);
        showMessage(message);
    }

    private void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * The content interface is satisfied with no-ops, and isContentShown always returns true.
     */
    @Override
    public void showContent() {

    }

    @Override
    public void hideContent() {

    }

    @Override
    public boolean isContentShown() {
        return true;
    }

    /**
     * Message priority is the response data on success, otherwise the exception's message when one
     * is set, otherwise the first meta message of the response. A failure with no exception
     * therefore relies on a response being present.
     */
    public void onServerAction(PasswordReminderAction action) {
        String message;
        if (action.isSuccess()) {
            message = action.getResponse().getData().getMessage();
        } else if (action.getException() != null) {
            message = action.getException().getMessage();
        } else {
            message = action.getResponse().getMeta().getFirstMessage();
        }

        showMessage(message);
    }

    @Override
    public void onStop() {
        networkManager.unregisterServerActions(this);
        super.onStop();
    }

    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };
}
