/*
 * Lets the user set a new password by typing it twice. The button click tracks the event, hides
 * the keyboard and calls onPasswordChange, which sends a change request only when both entries
 * match and pass Utils' length check. The application reference is set in onActivityCreated,
 * before onStart registers for UpdatePasswordAction results, and onServerAction then stores the
 * password or shows an error. onStop removes the registration.
 */
package com.galbeto.sdk.ui.fragment.child;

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
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.util.Utils;

import tn.phoenix.api.actions.UpdatePasswordAction;

public class ChangePasswordFragment extends Fragment {

    private DatingApplication application;

    private EditText password1;

    private EditText password2;

    private Button changePassword;

    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        application.getNetworkManager().registerServerAction(this, UpdatePasswordAction.class);
    }

    /**
     * Mismatching entries only show a toast. A matching entry that fails the check shows a dialog
     * whose text is filled from the limits, for example minimum 6 and maximum 20. No request is
     * sent in either case.
     */
    public void onPasswordChange(String firstPassword, String secondPassword) {
        if (firstPassword.equals(secondPassword)) {
            if (!Utils.isPasswordCorrect(application, firstPassword)) {

                int minPassLength = Utils.getMinPassLength(application);
                int maxPassLength = Utils.getMaxPassLength(application);

                String errorMessage = String.format(
                        application.getString(R.string.notification_password_length),
                        minPassLength,
                        maxPassLength);

                application.getDialogHelper().showDefaultError(errorMessage);
            } else {
                application.getNetworkManager().requestPasswordChange(firstPassword);
            }
        } else {
            Toast.makeText(application, R.string.settings_passwords_not_match,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On success the new password is read from the action's tag and saved to preferences. On
     * failure an exception's message is shown; otherwise the server's first message is shown, or a
     * generic retry text when there is none.
     */
    public void onServerAction(UpdatePasswordAction action) {
        if (action.isSuccess()) {
            String newPassword = (String)action.getTag();
            application.getPreferenceManager().setPassword(newPassword);
            Toast.makeText(application, R.string.settings_save_profile_success, Toast.LENGTH_SHORT).show();
        } else {
            if (action.getException() != null) {
                application.getDialogHelper().showDefaultDialog(null, null, action.getException().getMessage());
            } else {
                String message = action.getResponse().getMeta().getFirstMessage();
                if (message == null) {
                    message = getActivity().getString(R.string.error_occurred_try_again);
                }
                application.getDialogHelper().showDefaultError(message);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set here because onStart, onStop and the click handler all use this field.
        application = (DatingApplication) getActivity().getApplication();
        initUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        return view;
    }


    private void initUI() {

        password1 = (EditText) getView().findViewById(R.id.change_password_new_password);
        password2 = (EditText) getView().findViewById(R.id.change_password_retype_new_password);

        changePassword = (Button) getView().findViewById(R.id.change_password_btn);

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.getTrackingManager().trackEvent(GATracking.Category.SETTINGS_PASSWORD, GATracking.Action.CLICK, GATracking.Label.OK);

                application.getFragmentMediator().hideKeyboard();
                onPasswordChange(password1.getText().toString(), password2.getText().toString());
            }
        });
    }

    @Override
    public void onStop() {
        // Unregistered before the superclass call, so no results reach this fragment once it is
        // stopped.
        application.getNetworkManager().unregisterServerActions(this);
        super.onStop();
    }
}
