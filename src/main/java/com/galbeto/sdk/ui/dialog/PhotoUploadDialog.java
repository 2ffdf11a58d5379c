/*
 * A dialog that offers three photo sources (camera, gallery and Facebook) plus an optional cancel
 * button. One shared click listener dismisses the dialog and then posts the bus event that matches
 * the pressed button, and the handlers of those events act on the choice. The views are bound in
 * onActivityCreated, and the dialog content is centered afterwards.
 */
package com.galbeto.sdk.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoCamera;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoFacebook;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoGallery;
import com.galbeto.sdk.util.WidgetUtil;

public class PhotoUploadDialog extends DialogFragment {

    private DatingApplication application;

    private Button cameraButton;
    private Button galleryButton;
    private Button facebookButton;
    private Button cancelButton;

    /**
     * Dismisses first for every button. Buttons are told apart by comparing against the fields
     * bound in initUI, and the cancel button matches no branch, so it only closes the dialog.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (v.equals(cameraButton)) {
                application.getEventBus().post(new BusEventUploadPhotoCamera());
            } else if (v.equals(galleryButton)) {
                application.getEventBus().post(new BusEventUploadPhotoGallery());
            } else if (v.equals(facebookButton)) {
                application.getEventBus().post(new BusEventUploadPhotoFacebook());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so that it applies when the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogNoTitle);

        super.onCreate(savedInstanceState);
        application = (DatingApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_photo_upload, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initUI();
        // Centering runs after initUI, once the dialog and its bound content exist.
        WidgetUtil.centerDialogContent(getDialog());
    }

    private void initUI() {
        cameraButton = (Button) getView().findViewById(R.id.photo_upload_capture);
        cameraButton.setOnClickListener(buttonClickListener);

        galleryButton = (Button) getView().findViewById(R.id.photo_upload_pick);
        galleryButton.setOnClickListener(buttonClickListener);

        facebookButton = (Button) getView().findViewById(R.id.photo_upload_facebook);
        facebookButton.setOnClickListener(buttonClickListener);

        cancelButton = (Button) getView().findViewById(R.id.dialog_button_cancel);
        // The cancel button is optional in the layout. Without it, only the three source buttons
        // are wired.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(buttonClickListener);
        }
    }

}
