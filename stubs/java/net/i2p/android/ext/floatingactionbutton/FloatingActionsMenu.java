/*
 * Replacement for FloatingActionButton's net.i2p.android.ext.floatingactionbutton
 * .FloatingActionsMenu: the served 1.9.0 keeps init, mAddButtonColorNormal/Pressed private and has
 * no createMainMenuButton, all of which the project's UploadPhotoMenu uses, so this own version is
 * used instead. A column of buttons ending in a main button (made by createMainMenuButton) that
 * toggles the menu: the other children (the menu items, e.g. from the layout) show only while the
 * menu is expanded. Expanding and collapsing are reported to the update listener.
 */
package net.i2p.android.ext.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class FloatingActionsMenu extends LinearLayout {
    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    protected int mAddButtonColorNormal;
    protected int mAddButtonColorPressed;
    private FloatingActionButton mAddButton;
    private boolean mExpanded;
    private OnFloatingActionsMenuUpdateListener mListener;

    public FloatingActionsMenu(Context context) {
        super(context);
        init(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attributeSet) {
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mAddButtonColorNormal = FloatingActionButton.DEFAULT_COLOR_NORMAL;
        mAddButtonColorPressed = FloatingActionButton.DEFAULT_COLOR_PRESSED;
        mAddButton = createMainMenuButton(context);
        mAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        addView(mAddButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Makes the button that opens and closes the menu. */
    protected FloatingActionButton createMainMenuButton(Context context) {
        FloatingActionButton button = new FloatingActionButton(context);
        button.setColorNormal(mAddButtonColorNormal);
        button.setColorPressed(mAddButtonColorPressed);
        button.setImageResource(android.R.drawable.ic_input_add);
        return button;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout's buttons are added after the main one; the main button goes last, under them.
        bringChildToFront(mAddButton);
        showItems();
    }

    private void showItems() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mAddButton) {
                child.setVisibility(mExpanded ? VISIBLE : GONE);
            }
        }
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        mListener = listener;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void expand() {
        if (!mExpanded) {
            mExpanded = true;
            showItems();
            if (mListener != null) {
                mListener.onMenuExpanded();
            }
        }
    }

    public void collapse() {
        if (mExpanded) {
            mExpanded = false;
            showItems();
            if (mListener != null) {
                mListener.onMenuCollapsed();
            }
        }
    }

    public void toggle() {
        if (mExpanded) {
            collapse();
        } else {
            expand();
        }
    }
}
