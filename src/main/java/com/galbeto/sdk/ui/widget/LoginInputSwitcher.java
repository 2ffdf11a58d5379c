/*
 * Places an email field and a phone field side by side and animates their widths so that the
 * focused field grows while the other shrinks to a fixed minimum. A one-shot global layout
 * listener measures the width, shows the soft keyboard and gives the first focus. Each later focus
 * change posts an animator set. Its end callback recolors the fields, records the active one and
 * may pre-fill the phone field with an example code. The first switch has zero duration and later
 * ones take 300 ms, because the enabled flag is set only when an animation ends.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galbeto.sdk.R;
import com.galbeto.sdk.listener.SimpleAnimatorListener;
import com.galbeto.sdk.util.WidgetUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class LoginInputSwitcher extends RelativeLayout implements View.OnFocusChangeListener {

    /**
     * Collapsed width in pixels, read from a dimension resource; toWidth is the expanded width and
     * stays 0 until the first layout pass computes it.
     */
    private int fromWidth;
    private int toWidth;

    private EditText mailInput;
    private EditText phoneInput;
    private EditText activeField;
    private View separator;

    /**
     * Starts false, so the first switch is applied instantly; the first animation end sets it to
     * true.
     */
    protected boolean animationEnabled = false;

    private String examplePhoneCode;

    /**
     * Chooses which field gets the keyboard and the first focus after the first layout.
     */
    private boolean firstAnimateMail = true;
    private boolean viewWasRestored;

    /**
     * Runs once because it unregisters itself; it derives toWidth from the measured width, e.g.
     * 720 px total minus a 120 px minimum and a 2 px separator gives 598 px for the expanded
     * field.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            View viewToFocus = null;
            if (firstAnimateMail) {
                viewToFocus = mailInput;
            } else {
                viewToFocus = phoneInput;
            }
            inputMethodManager.showSoftInput(viewToFocus, 0);
            WidgetUtil.removeGlobalLayoutListener(LoginInputSwitcher.this, this);
            toWidth = getWidth() - fromWidth - separator.getWidth();
            // After a state restore the restored focus is kept; otherwise the focus request fires
            // onFocusChange, which starts the first width switch.
            if (!viewWasRestored) {
                if (firstAnimateMail) {
                    mailInput.requestFocus();
                } else {
                    phoneInput.requestFocus();
                }
            }
        }

    };

    public LoginInputSwitcher(Context context) {
        this(context, null);
    }

    public LoginInputSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public LoginInputSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    private void initLayout(Context context) {
        inflate(context, R.layout.section_login_input, this);
        fromWidth = getResources().getDimensionPixelOffset(R.dimen.Widget_LoginSwitcher_MinWidth);
        mailInput = (EditText) findViewById(R.id.input_email);
        mailInput.setOnFocusChangeListener(this);
        phoneInput = (EditText) findViewById(R.id.input_phone);
        phoneInput.setOnFocusChangeListener(this);

        separator = findViewById(R.id.separator);

        // Width and focus setup need real sizes, so they wait for the first layout.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Only recolors so the mail field looks active; focus, widths and activeField are unchanged.
     */
    public void setMail(String mail) {
        switchColor(phoneInput, mailInput);

        mailInput.setText(mail);
    }

    public String getEmail() {
        return WidgetUtil.trimString(mailInput.getText().toString());
    }

    public void setPhone(String phone) {
        switchColor(mailInput, phoneInput);

        phoneInput.setText(phone);
    }

    public String getPhone() {
        return WidgetUtil.trimString(phoneInput.getText().toString());
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Only a gain of focus on a field that is not already active starts a switch, so focusing
        // the expanded field again does nothing.
        if (b && !view.equals(activeField)) {
            int viewId = view.getId();
            if (viewId == R.id.input_email) {
                startAnimation(phoneInput, mailInput);
            } else if (viewId == R.id.input_phone) {
                startAnimation(mailInput, phoneInput);
            }
        }
    }

    private void startAnimation(EditText etFrom, EditText etTo) {
        startAnimation(etFrom, etTo, 300);
    }

    private void startAnimation(EditText etFrom, EditText etTo, int animDuration) {
        // Posting runs the animator in a later UI-thread message instead of inside the focus
        // callback.
        post(getAnimationThread(etFrom, etTo, animationEnabled ? animDuration : 0));
    }

    protected void switchColor(EditText etFrom, EditText etTo) {
        int etFromTextColor = getResources().getColor(R.color.Login_Input_TextColor_NotActive);
        int etToTextColor = getResources().getColor(R.color.Widget_TextView_Default_V2);
        etFrom.setTextColor(etFromTextColor);
        etFrom.setHintTextColor(etFromTextColor);
        etTo.setTextColor(etToTextColor);
        etTo.setHintTextColor(etToTextColor);
    }

    public void requestMailFocus() {
        mailInput.requestFocus();
    }

    public void requestPhoneFocus() {
        phoneInput.requestFocus();
    }

    private Runnable getAnimationThread(final EditText etFrom, final EditText etTo, final int animDuration) {
        return new Runnable() {
            @Override
            public void run() {
                // The "width" property is driven through the EditText width setter; the shrinking
                // field goes from toWidth to fromWidth and the growing one does the reverse.
                ObjectAnimator animationFrom = ObjectAnimator.ofInt(etFrom, "width", toWidth, fromWidth);
                ObjectAnimator animationTo = ObjectAnimator.ofInt(etTo, "width", fromWidth, toWidth);

                AnimatorSet animationSet = new AnimatorSet();
                animationSet.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        switchColor(etFrom, etTo);
                        activeField = etTo;
                        animationEnabled = true;

                        if (etTo.equals(phoneInput)) {
                            trySetExamplePhoneCode();
                        }
                    }
                });
                animationSet.playTogether(animationFrom, animationTo);
                animationSet.setDuration(animDuration);
                animationSet.start();
            }
        };
    }

    private void trySetExamplePhoneCode() {
        // The code goes only into an empty phone field, and the cursor is placed after it so
        // typing continues from there.
        if (!TextUtils.isEmpty(examplePhoneCode) && TextUtils.isEmpty(phoneInput.getText().toString())) {
            // empty - before set text (set examplePhoneCode)
            phoneInput.setText(examplePhoneCode);
            phoneInput.setSelection(phoneInput.getText().length());
        }
    }

    public EditText getPhoneInput() {
        return this.phoneInput;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        super.onRestoreInstanceState(parcel);
        viewWasRestored = true;
    }

    public EditText getActiveField() {
        return activeField;
    }

    /**
     * False until the first switch completes, since activeField is still null.
     */
    public boolean isActiveMailField() {
        return mailInput.equals(activeField);
    }

    public void setExamplePhoneCode(String examplePhoneCode) {
        // Empty values are ignored and keep any earlier code; if the phone field has focus the
        // code is applied now, otherwise at the next animation that ends on the phone field.
        if (!TextUtils.isEmpty(examplePhoneCode)) {
            this.examplePhoneCode = examplePhoneCode;
            if (phoneInput.isFocused()) {
                trySetExamplePhoneCode();
            }
        }
    }

}
