/*
 * Inserts emoji into an editable text field, blocks context-menu actions such as copy and paste,
 * and reports the back key to a listener before the input method handles it. EmojiPagerAdapter
 * calls insertEmoji when an emoji cell is tapped. The back-key listener is optional and only takes
 * effect once set through setOnKeyBackPressedListener.
 */
package com.galbeto.sdk.ui.widget.emojismile;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EmojiEditText extends EditText {
    private OnKeyBackPressedListener onKeyBackPressedListener;

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the first code point of the server key is inserted, because offsetByCodePoints(0, 1)
     * gives that code point's length in chars. That length is 1 for a basic character and 2 for a
     * surrogate pair. For example, a key made of two code points inserts just the first one.
     */
    public void insertEmoji(Emotion emotion) {
        String emoji = emotion.getServerKey();
        // The cursor position is read before inserting, so the image span below starts exactly
        // where the new text begins.
        int selectionStart = getSelectionStart();
        getText().insert(selectionStart, emoji, 0,
                emoji.offsetByCodePoints(0, 1));

        int resourceId = emotion.getResourceId();
        // A resource id of -1 means there is no image, so the inserted character stays plain text.
        // EXCLUSIVE_EXCLUSIVE keeps text typed next to the emoji from being pulled into the image
        // span.
        if (resourceId != -1) {
            ImageSpan imageSpan = new ImageSpan(getContext(), resourceId, ImageSpan.ALIGN_BOTTOM);
            getText().setSpan(imageSpan, selectionStart, selectionStart + emoji.offsetByCodePoints(0, 1),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public String getEmojiText() {
        return getText().toString();

    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Context menu actions such as copy and paste are disabled
        return true;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The key action is not checked, so the listener runs for both the down and the up event
        // of a single back press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (onKeyBackPressedListener != null) {
                onKeyBackPressedListener.pressed();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnKeyBackPressedListener(OnKeyBackPressedListener onKeyBackPressedListener) {
        this.onKeyBackPressedListener = onKeyBackPressedListener;
    }

    public interface OnKeyBackPressedListener {
        public void pressed();
    }
}
