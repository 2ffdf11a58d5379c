/*
 * Shows profile property choices as checked text rows, using a checkbox or radio-button mark
 * depending on the dialog's choice mode. Each row's text comes from the pair's item field, and
 * this adapter never sets the checked state.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.ProfilePropertyPair;
import com.galbeto.sdk.ui.dialog.ProfilePropertiesDialog;

import java.util.List;

public class PropertiesAdapter extends ArrayAdapter<ProfilePropertyPair>{

    private LayoutInflater inflater;
    private ProfilePropertiesDialog.ChoiceMode choiceMode;

    public PropertiesAdapter(Context context, int textViewResourceId, List<ProfilePropertyPair> objects, ProfilePropertiesDialog.ChoiceMode choiceMode){
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.choiceMode = choiceMode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so nothing carries over
        // from a recycled row.
        View rowView = inflater.inflate(R.layout.list_item_multiple_choice, parent, false);
        CheckedTextView checkedTextView = (CheckedTextView) rowView.findViewById(R.id.checkedProperty);
        ProfilePropertyPair pair = getItem(position);
        checkedTextView.setText(pair.item);

        int resid = 0;
        // Both multiple modes get the checkbox and SINGLE gets the radio button. Any other mode
        // leaves resid at 0, and setCheckMarkDrawable(0) shows no mark.
        switch (choiceMode){
            case MULTIPLE_EXTENDED:
                resid = R.drawable.checkbox_default;
                break;
            case MULTIPLE:
                resid = R.drawable.checkbox_default;
                break;
            case SINGLE:
                resid = R.drawable.radiobutton_default;
                break;
            default:
                break;
        }
        checkedTextView.setCheckMarkDrawable(resid);

        return rowView;
    }
}
