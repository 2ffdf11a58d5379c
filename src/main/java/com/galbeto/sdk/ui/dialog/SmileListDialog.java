/*
 * Shows a grid of smiley emotions in a title-less dialog and reports each tapped Emotion to a
 * callback the caller sets. The dialog and its content view come from onCreateDialog.
 * onActivityCreated fills the grid from the resource manager's smile registry once the activity is
 * available.
 */
package com.galbeto.sdk.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.ResourceManager;
import com.galbeto.sdk.network.OperationCallback;
import com.galbeto.sdk.ui.adapter.SmilesGridViewAdapter;
import com.galbeto.sdk.ui.widget.emojismile.Emotion;

public class SmileListDialog extends DialogFragment {

    /**
     * Stays null until set, and taps are ignored meanwhile. A tap does not dismiss the dialog, so
     * several selections can be reported in turn.
     */
    private OperationCallback<Emotion> selectionCallback = null;

    public void setSmileSelectionCallback(OperationCallback<Emotion> selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_smile_selection);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ResourceManager rm = ((DatingApplication)getActivity().getApplication()).getResourceManager();
        GridView gridView = (GridView) getDialog().findViewById(R.id.dialog_smile_selection_grid_view);
        gridView.setAdapter(new SmilesGridViewAdapter(getActivity(), rm.getSmileRegistryPhoenix()));
        gridView.setOnItemClickListener(new GridView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter supplies Emotion items, so the cast holds for every position in the
                // grid.
                final Emotion entry = (Emotion) parent.getItemAtPosition(position);
                if (selectionCallback != null) {
                    selectionCallback.callback(new OperationCallback.ResultEntry<Emotion>(entry));
                }
            }
        });
    }

}
