/*
 * A dialog that cannot be cancelled, in which the user confirms or edits their screen name and
 * city and may add an email or a phone number. On OK, each of the two fields that differs from the
 * user's VCard is sent to the server through NetworkManager. The dialog then waits for the
 * matching FunnelAction or UpdateLocationAction result, for which it is registered between onStart
 * and onStop. requestConfirm, the two server callbacks and checkFinish share two confirmed flags
 * and two in-progress flags. The dialog closes only when both fields are confirmed, clearing the
 * need-to-confirm preference, and it posts BusEventUserInfoConfirmed on dismiss.
 */
package com.galbeto.sdk.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventUserInfoConfirmed;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;

import java.net.SocketException;
import java.net.UnknownHostException;

import tn.phoenix.api.actions.FunnelAction;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.actions.UpdateLocationAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.funnel.FunnelData;

public class InfoConfirmDialog extends DialogFragment {

    private User currentUser;

    private DatingApplication application;
    private NetworkManager networkManager;

    private EditText screenNameEdit;
    private AutoCompleteTextView locationEdit;
    private EditText optionalEdit;
    private View optionalLabel;
    private View okButton;

    /**
     * Becomes true when the field matches the server, either because it was left unchanged on OK
     * or because a change succeeded. Both flags must be true before checkFinish closes the dialog.
     */
    private boolean isScreenNameConfirmed;
    private boolean isLocationConfirmed;

    /**
     * True while a server request is outstanding. hideProgress keeps the UI disabled until both of
     * these are false.
     */
    private boolean isScreenNameChangeRequestInProgress;
    private boolean isLocationChangeRequestInProgress;

    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isDataValid()) {
                requestConfirm();
            }
        }
    };

    /**
     * Hides the optional label once anything is typed and shows it again when the field is
     * emptied.
     */
    private TextWatcher optionalEditTextWatcher = new TextWatcher() {

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                optionalLabel.setVisibility(View.GONE);
            } else {
                optionalLabel.setVisibility(View.VISIBLE);
            }
        }
        @Override public void afterTextChanged(Editable s) {}
    };

    /**
     * The user is stored under its class name, the same key that onSaveInstanceState uses, so
     * initCurrentUser can read either bundle. setCancelable(false) stops back presses and outside
     * taps from closing the dialog.
     */
    public static DialogFragment newInstance(User user) {
        Bundle extras = new Bundle();
        extras.putParcelable(User.class.getName(), user);
        InfoConfirmDialog dialog = new InfoConfirmDialog();
        dialog.setArguments(extras);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_info_confirm, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application and NetworkManager are fetched once here and reused by every later
        // callback.
        application = (DatingApplication) getActivity().getApplication();
        networkManager = application.getNetworkManager();
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_InfoConfirm);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the saved state holds the latest user, including any name or city
        // already confirmed. On first creation the arguments hold the user.
        initCurrentUser(savedInstanceState == null ? getArguments() : savedInstanceState);

        // When the user is not logged in, the views stay unbound until BusEventLogin arrives and
        // onEvent calls initUI.
        if (networkManager.isLoggedIn()) {
            initUI();
        }
    }

    private void initUI() {
        VCard vCard = currentUser.getVCard();
        screenNameEdit = (EditText) getView().findViewById(R.id.confirm_dialog_screenname);
        screenNameEdit.setText(vCard.getScreenName());
        locationEdit = (AutoCompleteTextView) getView().findViewById(R.id.confirm_dialog_location);
        locationEdit.setText(vCard.getCity());
        optionalEdit = (EditText) getView().findViewById(R.id.confirm_dialog_optional);
        TextView optionalTitle = (TextView) getView().findViewById(R.id.confirm_dialog_optional_title);
        int optionalTitleId;
        // The optional field asks for an email when the VCard has none, and otherwise for a phone
        // number. requestConfirm uses the same test to choose which update to send.
        if (TextUtils.isEmpty(vCard.getEmail())) {
            optionalTitleId = R.string.your_email;
            optionalEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            optionalTitleId = R.string.your_phone;
            optionalEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        optionalTitle.setText(optionalTitleId);
        optionalLabel = getView().findViewById(R.id.confirm_dialog_optional_label);
        optionalEdit.addTextChangedListener(optionalEditTextWatcher);
        okButton = getView().findViewById(R.id.confirm_dialog_ok);
        okButton.setOnClickListener(okClickListener);
    }

    /**
     * Checks the fields in order and reports only the first empty one. For example, if both are
     * empty, only the screen name message is shown.
     */
    private boolean isDataValid() {
        boolean isValid = false;
        if (TextUtils.isEmpty(screenNameEdit.getText())) {
            showMessage(R.string.notification_please_enter_screenname);
        } else if (TextUtils.isEmpty(locationEdit.getText())) {
            showMessage(R.string.notification_please_enter_location);
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * For example, if the name changed but the city did not, a name change is sent and the
     * location flag is set true at once. checkFinish then keeps the dialog open until the
     * FunnelAction callback confirms the name.
     */
    private void requestConfirm() {
        String newScreenName = screenNameEdit.getText().toString();
        if (!newScreenName.equals(currentUser.getVCard().getScreenName())) {
            networkManager.requestScreennameChange(newScreenName);
            isScreenNameChangeRequestInProgress = true;
            isScreenNameConfirmed = false;
            showProgress();
        } else {
            isScreenNameConfirmed = true;
        }
        String newLocation = locationEdit.getText().toString();
        if (!newLocation.equals(currentUser.getVCard().getCity())) {
            networkManager.requestLocationUpdate(newLocation);
            isLocationChangeRequestInProgress = true;
            isLocationConfirmed = false;
            showProgress();
        } else {
            isLocationConfirmed = true;
        }
        // The email or phone update is sent without tracking its result, so it never holds the
        // dialog open.
        String optional = optionalEdit.getText().toString();
        if (!TextUtils.isEmpty(optional)) {
            if (TextUtils.isEmpty(currentUser.getVCard().getEmail())) {
                networkManager.requestEmailUpdate(optional);
            } else {
                networkManager.requestPhoneUpdate(optional);
            }
        }

        // If both fields are unchanged, this closes the dialog immediately.
        checkFinish();
    }

    private void showProgress() {
        // Posted on the event bus so the host shows its progress indicator, while the dialog's own
        // inputs are disabled.
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressDisabledUI());
        setUIElementsEnabled(false);
    }

    private void hideProgress() {
        // This runs after every checkFinish, and it re-enables the UI only when neither request is
        // still pending.
        if (!isLocationChangeRequestInProgress && !isScreenNameChangeRequestInProgress) {
            application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
            setUIElementsEnabled(true);
        }
    }

    private void setUIElementsEnabled(boolean isEnabled) {
        screenNameEdit.setEnabled(isEnabled);
        locationEdit.setEnabled(isEnabled);
        optionalEdit.setEnabled(isEnabled);
        okButton.setEnabled(isEnabled);
    }

    private void initCurrentUser(Bundle bundle) {
        currentUser = (User) bundle.getParcelable(User.class.getName());
    }

    /**
     * Handles screen name results, where the tag carries the requested name. When the result has
     * funnel data, the name is stored in the local VCard and the current user info is refreshed.
     * Otherwise the response data is resubmitted as a new FunnelAction with the screen name filled
     * in.
     */
    @SuppressWarnings("unused")
    public void onServerAction(FunnelAction action) {
        isScreenNameChangeRequestInProgress = false;
        if (action.isSuccess()) {
            String screenName = (String) action.getTag();
            if (action.getFunnelData() != null) {
                isScreenNameConfirmed = true;
                currentUser.getVCard().setScreenName(screenName);
                application.getNetworkManager().requestCurrentUserInfo(false);
            } else {
                FunnelData data = action.getResponse().getData();
                data.getUserAttributes().setScreenname(screenName);
                FunnelAction funnelAction = new FunnelAction(data);
                funnelAction.setTag(screenName);
                application.getNetworkManager().executePhoenixAction(funnelAction);
                // Set again after the reset at the top, so that hideProgress in checkFinish keeps
                // the UI disabled while the resubmitted action runs.
                isScreenNameChangeRequestInProgress = true;
            }
        } else {
            isScreenNameConfirmed = false;
            processException(action);
        }
        checkFinish();
    }

    @SuppressWarnings("unused")
    public void onServerAction(UpdateLocationAction action) {
        isLocationChangeRequestInProgress = false;
        ServerResponse response = action.getResponse();
        if (response != null && response.getStatus() == ServerResponse.Status.SUCCESS) {
            isLocationConfirmed = true;
            currentUser.getVCard().setCity((String) action.getTag());
            application.getNetworkManager().requestCurrentUserInfo(false);
        } else {
            isLocationConfirmed = false;
            processException(action);
        }
        checkFinish();
    }

    /**
     * Runs after OK and after each server result. It closes the dialog once both flags are true
     * and otherwise only attempts to hide the progress.
     */
    private void checkFinish() {
        if (isScreenNameConfirmed && isLocationConfirmed) {
            application.getPreferenceManager().setUserInfoNeedToConfirm(false);
            dismiss();
        }
        hideProgress();
    }

    private void processException(ServerAction action) {
        // The bus progress is hidden here even if the other request is still pending. Re-enabling
        // the inputs is still left to hideProgress.
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
        // Exceptions other than an unknown host or a socket error show the generic error. With no
        // exception, the first message in the response meta is shown.
        if (action.getException() != null) {
            if (action.getException() instanceof UnknownHostException || action.getException() instanceof SocketException) {
                application.getDialogHelper().showConnectionProblem(null);
            } else {
                application.getDialogHelper().showDefaultError(getString(R.string.error_occurred_try_again));
            }
        } else {
            String message = action.getResponse().getMeta().getFirstMessage();
            application.getDialogHelper().showDefaultError(message);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both result types are registered in onStart and unregistered in onStop, so results are
        // handled only while the dialog is started.
        networkManager.registerServerAction(this, UpdateLocationAction.class, FunnelAction.class);
        application.getEventBus().register(this, BusEventLogin.class);
    }

    @Override
    public void onStop() {
        networkManager.unregisterServerActions(this);
        super.onStop();
        application.getEventBus().unregister(this);
    }

    @SuppressWarnings("unused")
    private void onEvent(BusEventLogin event) {
        currentUser =application.getUserManager().getCurrentUser();
        initUI();
    }

    private void showMessage(String message) {
        Toast.makeText(application, message, Toast.LENGTH_SHORT).show();
    }

    private void showMessage(int stringId) {
        showMessage(getActivity().getString(stringId));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves currentUser together with the VCard edits made by the callbacks, so a recreated
        // dialog compares input against the confirmed values.
        outState.putParcelable(User.class.getName(), currentUser);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted on every dismiss, including the dismiss from checkFinish.
        application.getEventBus().post(new BusEventUserInfoConfirmed());
    }

}
