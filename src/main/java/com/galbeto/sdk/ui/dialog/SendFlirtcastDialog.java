/*
 * Lets the user pick one of the flirtcast messages from a spinner and send it through
 * NetworkManager. In flirtcast mode the title describes the saved search preferences; created with
 * flirtbomb true, the title is hidden and the button relabelled. newInstance stores the flag in
 * the arguments, and onActivityCreated reads it, looks up the managers from the application,
 * registers for SendFlirtcastAction and then builds the UI. Sending shows a progress indicator
 * through the event bus, and the matching server action unregisters the dialog and dismisses it.
 */
package com.galbeto.sdk.ui.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.manager.FlirtCastManager;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.manager.PreferenceManager;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.SearchData;

import java.util.List;

import tn.phoenix.api.actions.SendFlirtcastAction;

public class SendFlirtcastDialog extends DialogFragment {

    private boolean isFlirtBomb;
    private Button sendFlirtCastButton;
    private Spinner flirtcastMessagesSpinner;
    private List<String> messages;
    private DatingApplication application;
    private FlirtCastManager flirtcastManager;
    private PreferenceManager preferenceManager;
    private NetworkManager networkManager;
    private TextView dialogTitle;

    public static SendFlirtcastDialog newInstance(boolean flirtbomb) {
        Bundle bundle = new Bundle();
        // The flag is read back in onActivityCreated, where a missing value defaults to false.
        bundle.putBoolean("is_flirtbomb", flirtbomb);
        SendFlirtcastDialog dialog = new SendFlirtcastDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the title bar from the dialog's window before the content is inflated; onCreate
        // also sets STYLE_NO_TITLE.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_send_flirtbomb, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isFlirtBomb = getArguments().getBoolean("is_flirtbomb", false);
        application = ((DatingApplication) getActivity().getApplication());
        flirtcastManager = application.getFlirtCastManager();
        preferenceManager = application.getPreferenceManager();
        networkManager = application.getNetworkManager();
        // Responses arrive in onServerAction; onDestroyView unregisters a dialog closed without one.
        networkManager.registerServerAction(this, SendFlirtcastAction.class);

        messages = flirtcastManager.getFlirtcastMessages();
        initUI();
    }

    private void initUI() {
        // When the manager returns no message list, no views are bound and no listeners are set,
        // so the send button does nothing.
        if (messages != null) {
            // The closed spinner uses the platform's simple item layout, while the open dropdown
            // uses the app's list_item_text layout.
            ArrayAdapter<String> messagesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, messages);
            messagesAdapter.setDropDownViewResource(R.layout.list_item_text);

            dialogTitle = (TextView) getView().findViewById(R.id.flirtcast_title_text);
            sendFlirtCastButton = (Button) getView().findViewById(R.id.flirtcast_send);
            // Flirtcast mode fills the title from the saved search preferences; flirtbomb mode
            // hides the title and puts the uppercased flirtbomb string on the send button.
            if (!isFlirtBomb) {
                initUIWithSearchData(preferenceManager.getSearchPreferences());
            } else {
                dialogTitle.setVisibility(View.GONE);
                sendFlirtCastButton.setText(getString(R.string.flirtbomb).toUpperCase());
            }
            flirtcastMessagesSpinner = (Spinner) getView().findViewById(R.id.flirtcast_messages_spinner);
            flirtcastMessagesSpinner.setAdapter(messagesAdapter);
            flirtcastMessagesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int postion, long l) {
                    // The position indexes the same messages list that backs the adapter, and the
                    // full text is copied into the flirtcast_message view.
                    String message = messages.get(postion);
                    TextView tvMessage = (TextView) getView().findViewById(R.id.flirtcast_message);
                    tvMessage.setText(message);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            sendFlirtCastButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendFlirtcast();
                }
            });
        }
    }

    private void initUIWithSearchData(SearchData searchData) {
        Gender gender = searchData.getGender();
        int startAge = searchData.getStartAge();
        int endAge = searchData.getEndAge();
        String location = searchData.getLocation();
        String stringGender = flirtcastManager.getTargetSexString(gender);
        // For example, a 25 to 35 search passes the gender string, 25 and 35 into the base format;
        // with an empty location nothing more is appended.
        StringBuilder title = new StringBuilder(getString(R.string.flirtcast_dialog_title,
                stringGender,
                startAge,
                endAge
        ));

        if (!TextUtils.isEmpty(location)) {
            title.append(getString(R.string.flirtcast_dialog_title_location, location));
        }
        dialogTitle.setText(title.toString());
    }

    public void sendFlirtcast() {
        // Runs on the UI thread because it reads the spinner's selection; the text and position
        // are read back to back, so both describe the same item.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = flirtcastMessagesSpinner.getSelectedItem().toString();
                int position = flirtcastMessagesSpinner.getSelectedItemPosition();
                networkManager.requestSendFlirtCastPhoenix(message, position);
                // Progress is shown once the request is issued, and nothing in this class hides it
                // again.
                application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressEnabledUI());
            }
        });
    }

    public void onServerAction(SendFlirtcastAction action) {
        // Any SendFlirtcastAction, successful or not, unregisters and closes the dialog;
        // dismissAllowingStateLoss lets this happen even after the activity has saved its state.
        application.getNetworkManager().unregisterServerActions(this);
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        networkManager.unregisterServerActions(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_FlirtBomb);
    }

    public void showToast(final String message) {
        // Posting to the main looper lets callers on any thread show the toast, which uses the
        // application context.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(application, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
