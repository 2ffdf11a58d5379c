package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * An EditText that reports a back-key release, which would otherwise go to the IME, as an
 * IME_ACTION_DONE editor action.
 */
public class PropertyEditText extends EditText {
    public PropertyEditText(final Context context) {
        super(context);
    }

    public PropertyEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PropertyEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    // if the back button is released while this view has focus, clear focus and trigger externalEditorClickListener with IME_ACTION_DONE
    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            clearFocus();
            if (externalEditorClickListener != null) {
                externalEditorClickListener.onEditorAction(this, EditorInfo.IME_ACTION_DONE, event);
            }
            // Consuming the release keeps it from reaching the IME. Other events, including the
            // back press itself, take the default pre-IME handling.
            return true;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    private TextView.OnEditorActionListener externalEditorClickListener;

    /**
     * Always reports the action as handled, with or without an external listener. The EditText's
     * default editor-action behavior is therefore suppressed.
     */
    protected OnEditorActionListener onEditListener = new OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
            if (externalEditorClickListener != null) {
                externalEditorClickListener.onEditorAction(v, actionId, event);
            }
            return true;
        }
    };

    @Override
    public void setOnEditorActionListener(final TextView.OnEditorActionListener listener) {
        // The wrapper is installed only once this method is called. Passing null leaves the
        // wrapper in place with no external listener.
        externalEditorClickListener = listener;
        super.setOnEditorActionListener(onEditListener);
    }
}
