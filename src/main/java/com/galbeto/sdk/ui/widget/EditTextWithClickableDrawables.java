/*
 * Extends EditText to detect taps on its compound drawables. When the finger lifts,
 * findTouchedDrawable maps the touch point to one side by comparing it with that side's padding
 * plus the drawable's size, and the listener is told which side was hit.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText that reports taps on its compound drawables (left, top, right, bottom) to a listener.
 */
public class EditTextWithClickableDrawables extends EditText {

    public interface DrawableClickListener {

        enum DrawablePosition {
            LEFT, TOP, RIGHT, BOTTOM
        }

        void onClick(DrawablePosition target);
    }

    private DrawableClickListener drawableClickListener;

    public EditTextWithClickableDrawables(Context context) {
        super(context);
    }

    public EditTextWithClickableDrawables(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithClickableDrawables(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.drawableClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && drawableClickListener != null) {
            DrawableClickListener.DrawablePosition position = findTouchedDrawable((int) event.getX(), (int) event.getY());
            if (position != null) {
                drawableClickListener.onClick(position);
                // Turned into a cancel so the superclass handles this lift as an aborted gesture
                // rather than a tap on the text.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    private DrawableClickListener.DrawablePosition findTouchedDrawable(int x, int y) {
        // getCompoundDrawables returns left, top, right and bottom in that order, matching the
        // indexes below.
        Drawable[] drawables = getCompoundDrawables();
        int width = getWidth();
        int height = getHeight();
        // Sides are tested left, right, top, bottom, and the first match wins, so a corner inside
        // two zones reports the left or right side. Example: paddingLeft 12 and a 24 px wide left
        // drawable make any x up to 36 a LEFT hit, at any height.
        if (drawables[0] != null && x <= getPaddingLeft() + bounds(drawables[0]).width()) {
            return DrawableClickListener.DrawablePosition.LEFT;
        }
        // Mirrors the left test from the right edge: width 300, paddingRight 12 and a 24 px
        // drawable give a RIGHT hit from x = 264.
        if (drawables[2] != null && x >= width - getPaddingRight() - bounds(drawables[2]).width()) {
            return DrawableClickListener.DrawablePosition.RIGHT;
        }
        if (drawables[1] != null && y <= getPaddingTop() + bounds(drawables[1]).height()) {
            return DrawableClickListener.DrawablePosition.TOP;
        }
        if (drawables[3] != null && y >= height - getPaddingBottom() - bounds(drawables[3]).height()) {
            return DrawableClickListener.DrawablePosition.BOTTOM;
        }
        return null;
    }

    private static Rect bounds(Drawable drawable) {
        // The drawable's set bounds, not its intrinsic size; with empty bounds only the padding
        // strip counts as a hit.
        return drawable.getBounds();
    }
}
