/*
 * Compact variant of the feed action bar with its own layout. Like and pin keep their layout text
 * because text on actions is turned off. Reporting no delete button makes
 * setDeleteSectionVisibility do nothing. The host can replace the comment button's handler.
 */
package com.galbeto.sdk.ui.widget.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galbeto.sdk.R;

public class CommentPhotoEventActionsSection extends FeedActionsSection {
    public CommentPhotoEventActionsSection(Context context) {
        super(context);
    }

    public CommentPhotoEventActionsSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentPhotoEventActionsSection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.section_photo_event_actions;
    }

    @Override
    protected boolean hasDeleteButton() {
        return false;
    }

    @Override
    protected boolean hasTextOnActions() {
        return false;
    }

    /**
     * Replaces the default comment handler that the parent's init installed, so it must be called
     * after construction.
     */
    public void setExternalCommentClickListener(OnClickListener clickListener){
        commentButton.setOnClickListener(clickListener);
    }

    @Override
    public void setPinSectionVisibility(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        findViewById(R.id.feed_action_section_pin).setVisibility(visibility);
    }
}
