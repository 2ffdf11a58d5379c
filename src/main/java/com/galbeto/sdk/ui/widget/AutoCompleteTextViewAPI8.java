/*
 * On API levels below 11, this lets the autocomplete filter run only after an edit has changed the
 * text length, and on newer levels it leaves the check to the framework. After inflation, a text
 * watcher records the length before each change and sets a flag after it. enoughToFilter uses up
 * that flag once per change.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class AutoCompleteTextViewAPI8 extends AutoCompleteTextView {
    private int lastTextLength;
    private boolean itemWasChanged;

    public AutoCompleteTextViewAPI8(Context context) {
        super(context);
    }

    public AutoCompleteTextViewAPI8(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteTextViewAPI8(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean enoughToFilter() {
        boolean result = false;

        if (Build.VERSION.SDK_INT < 11) {
            result = processEnoughToFilterOldApi();
        } else {
            result = super.enoughToFilter();
        }

        return result;
    }

    private boolean processEnoughToFilterOldApi() {
        boolean filteringLogicResult = false;

        // The flag is cleared before delegating, so each length-changing edit allows at most one
        // filter check. For example, typing "ab" to "abc" sets it, while replacing one letter
        // keeps the length the same and filtering is refused.
        if (itemWasChanged) {
            itemWasChanged = false;
            filteringLogicResult = super.enoughToFilter();
        }

        return filteringLogicResult;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (Build.VERSION.SDK_INT < 11) {
            // The watcher is attached only here, so on old APIs a view built in code without
            // inflation never sets the flag and never filters.
            addTextChangedListener(textInputWatcher);
        }
    }

    private final TextWatcher textInputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastTextLength = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            itemWasChanged = s.length() != lastTextLength;
        }
    };
}
