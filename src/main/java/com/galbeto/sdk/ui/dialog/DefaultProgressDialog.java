/*
 * Builds an indeterminate progress dialog from the title and message passed to newInstance.
 */
package com.galbeto.sdk.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Indeterminate progress dialog with an optional title and a message, both kept in the arguments
 * so they survive recreation.
 */
public class DefaultProgressDialog extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * Either value may be null; a null title leaves the dialog without a title.
     */
    public static DefaultProgressDialog newInstance(String title, String message) {
        DefaultProgressDialog dialog = new DefaultProgressDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        String title = getArguments().getString(ARG_TITLE);
        if (title != null) {
            dialog.setTitle(title);
        }
        // The message is passed as stored, even when null.
        dialog.setMessage(getArguments().getString(ARG_MESSAGE));
        return dialog;
    }
}
