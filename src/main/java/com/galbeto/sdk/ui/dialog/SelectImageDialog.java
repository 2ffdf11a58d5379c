/*
 * Offers a choice between taking a new photo and picking an existing one, handing both to
 * MediaHelper with this fragment. The outcome arrives in onActivityResult. The caller sets a
 * SelectImageListener beforehand. A successful result yields an image Uri passed to
 * onImageSelected and closes the dialog, while any non-OK result calls onCancel and leaves the
 * dialog open.
 */
package com.galbeto.sdk.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galbeto.sdk.R;
import com.galbeto.sdk.util.MediaHelper;
import com.galbeto.sdk.util.WidgetUtil;

public class SelectImageDialog extends DialogFragment {

    /**
     * Receives the outcome of capture or pick; neither method is called when no listener has been
     * set.
     */
    public interface SelectImageListener {

        void onImageSelected(Uri imageUri);

        void onCancel();

    }

    /**
     * Takes no arguments, so the listener exists only in the field set through
     * setSelectImageListener, not in the fragment's arguments.
     */
    public static SelectImageDialog newInstance() {
        SelectImageDialog selectImageDialog = new SelectImageDialog();
        return selectImageDialog;
    }

    private Button captureButton;

    private Button pickButton;

    private SelectImageListener selectImageListener;

    public void setSelectImageListener(SelectImageListener selectImageListener) {
        this.selectImageListener = selectImageListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_Default);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_photo_upload, container,
                false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        captureButton = (Button) view.findViewById(R.id.photo_upload_capture);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaHelper.capturePhoto(SelectImageDialog.this);
            }
        });
        pickButton = (Button) view.findViewById(R.id.photo_upload_pick);
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaHelper.pickPhoto(SelectImageDialog.this);
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WidgetUtil.centerDialogContent(getDialog());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only request code 1 is handled here; any other code goes straight to the superclass.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned intent's data Uri is tried first; when the intent or its data
                    // is absent, the Uri MediaHelper holds pending is used instead.
                    Uri imageUri = null;
                    if (data != null) {
                        imageUri = data.getData();
                    }
                    if (imageUri == null) {
                        imageUri = MediaHelper.obtainPendingUri();
                    }
                    // With no Uri or no listener, nothing is reported and the dialog stays open.
                    if (imageUri != null && selectImageListener != null) {
                        selectImageListener.onImageSelected(imageUri);
                        // dismiss runs only while the fragment is still added to its activity.
                        if (isAdded()) {
                            dismiss();
                        }
                    }
                }
                else {
                    // Any result code other than RESULT_OK, including a user cancel, reports
                    // onCancel; the dialog itself stays open.
                    if (selectImageListener != null) {
                        selectImageListener.onCancel();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
