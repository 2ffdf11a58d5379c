/*
 * Lets the user whose email is passed in the arguments either request a password reminder or go to
 * the login screen. The restore button registers for PasswordReminderAction and sends
 * requestRestorePassword. onServerAction then unregisters and either shows the server's message
 * and closes, or shows an error toast and keeps the dialog open. The login button stores the email
 * as the login, posts BusEventShowLoginScreen and closes. onDestroy drops any remaining
 * registration.
 */
package com.galbeto.sdk.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventShowLoginScreen;

import tn.phoenix.api.actions.PasswordReminderAction;

public class RestorePasswordDialog extends DialogFragment {

    /**
     * Arguments key for the email. onCreate reads getArguments without a null check, so the dialog
     * must be created with an arguments bundle.
     */
    public static final String EMAIL = "email";

    private String email;
    private DatingApplication application;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_restore_password, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set before the dialog is created, so it comes before super.onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_Default);
        super.onCreate(savedInstanceState);

        email = getArguments().getString(EMAIL);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The application is assigned only here; the click listener, onServerAction and onDestroy
        // all depend on it.
        application = (DatingApplication) getActivity().getApplication();
        initUI();
    }

    @Override
    public void onDestroy() {
        // The application is null when the fragment is destroyed before onActivityCreated ran.
        if (application != null) {
            application.getNetworkManager().unregisterServerAction(this,
                    PasswordReminderAction.class);
        }
        super.onDestroy();
    }

    private void initUI() {
        View loginButton = getView().findViewById(R.id.dialog_button_login);
        loginButton.setOnClickListener(buttonsClickListener);

        View restorePasswordButton = getView().findViewById(R.id.dialog_button_restore_password);
        restorePasswordButton.setOnClickListener(buttonsClickListener);
    }

    private View.OnClickListener buttonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.dialog_button_restore_password) {
                // Unregistering before registering keeps repeated taps from stacking
                // registrations.
                application.getNetworkManager().unregisterServerAction(RestorePasswordDialog.this,
                        PasswordReminderAction.class);
                application.getNetworkManager().registerServerAction(RestorePasswordDialog.this,
                        PasswordReminderAction.class);
                application.getNetworkManager().requestRestorePassword(email);
            } else if (view.getId() == R.id.dialog_button_login) {
                // The email is stored as the login before the login screen is requested.
                application.getPreferenceManager().setLogin(email);
                application.getEventBus().post(new BusEventShowLoginScreen());
                dismiss();
            }
        }
    };

    public void onServerAction(final PasswordReminderAction action) {
        // Unregisters on every result, success or failure, so a later tap has to register again.
        application.getNetworkManager().unregisterServerAction(this,
                PasswordReminderAction.class);

        if (action.isSuccess()) {
            // On success the toast shows the message text returned by the server.
            String message = action.getResponse().getData().getMessage();
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            dismiss();
        } else {
            Toast.makeText(getActivity(), R.string.error_occurred_try_again, Toast.LENGTH_LONG)
                    .show();
        }
    }

}
