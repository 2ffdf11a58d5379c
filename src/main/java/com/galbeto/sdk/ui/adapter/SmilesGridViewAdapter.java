/*
 * Fills a grid with emotion icons: each cell shows the image resource of its Emotion item, and
 * every bind is logged.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.widget.emojismile.Emotion;
import com.galbeto.sdk.util.Debug;

import java.util.List;

public class SmilesGridViewAdapter extends ArrayAdapter<Emotion> {

    private final String TAG = "SmilesGridViewAdapter";

    private LayoutInflater layoutInflater;

    public SmilesGridViewAdapter(Context context, List<Emotion> objects) {
        super(context, 0, objects);

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Emotion entry = getItem(position);

        // Logs on every bind, so it runs once for each cell drawn, not once per item.
        Debug.logD(TAG, TAG + ": at " + position + " " + entry);

        if (convertView == null) {
            // Inflated with a null root, so the item layout's own root layout params are not
            // resolved against the grid. Recycled cells are reused as they are, and only the image
            // changes.
            convertView = layoutInflater.inflate(
                    R.layout.dialog_smile_selection_adapter_item, null);
        }

        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.dialog_smile_selection_adapter_item_image_view);

        imageView.setImageResource(entry.getResourceId());

        return convertView;

    }

}
