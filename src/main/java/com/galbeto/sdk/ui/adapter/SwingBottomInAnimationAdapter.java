package com.galbeto.sdk.ui.adapter;

import android.widget.BaseAdapter;

/**
 * Rows swing in from the bottom as they first appear. The animation comes from the
 * ListViewAnimations library; this type lets the SDK's adapters extend it under their own package.
 */
public class SwingBottomInAnimationAdapter
        extends com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter {

    public SwingBottomInAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }
}
