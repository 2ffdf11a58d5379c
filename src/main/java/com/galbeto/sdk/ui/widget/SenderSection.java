/*
 * Builds a message composer view that inflates one of three layouts (simple, normal or advanced)
 * from XML attributes, wires the send and smiles buttons, and reports sends to a
 * SenderClickListener. The smiles panel works in two modes: with a hardware keyboard an
 * EmojiViewPager is shown inside the activity's smile_pager_holder, otherwise it is shown in a
 * PopupWindow at the bottom of the root layout, sized to the measured soft keyboard height. A
 * global layout listener re-measures that height on every layout and rebuilds the popup when it
 * changes. Typed subject and text survive configuration changes through the retained RetainHelper
 * fragment, keyed by the listener's identifier, while only the smiles visibility goes into the
 * view's saved state. The host must call onPause itself to dismiss the popup.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.PaymentManager;
import com.galbeto.sdk.manager.ResourceManager;
import com.galbeto.sdk.ui.activity.BaseActivity;
import com.galbeto.sdk.ui.widget.emojismile.EmojiEditText;
import com.galbeto.sdk.ui.widget.emojismile.EmojiViewPager;
import com.galbeto.sdk.util.WidgetUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Sender widget <br/>
 * <b>The Simple</b> - only text input field (xml placeholder - section_sender_simple.xml) <br/>
 * <b>The Normal</b> - text input, smiles, send button  (xml placeholder - section_sender_normal.xml)<br/>
 * <b>The Advanced</b> text input, optional subject input, smiles, send (xml placeholder - section_sender_advanced.xml) <br/>
 */
public class SenderSection extends RelativeLayout {

    /**
     * Tag of the fragment that onDetachedFromWindow looks up and removes; it differs from the tag
     * RetainHelper.find uses.
     */
    private final String TAG = "EditTextSender";
    private EditText inputSubjectField;
    private EmojiEditText inputTextField;
    private DatingApplication application;
    private View sendMessageBtn;
    private ImageButton smilesBtn;
    private SenderClickListener senderClickListener;
    private SendPhotoClickListener sendPhotoClickListener;
    private CharSequence subjectHint;
    private CharSequence textHint;
    private GestureDrawerLayout rootLayout;
    private int minTextEditHeight;
    private BaseActivity activity;
    private boolean isSmilesVisible = false;
    private EmojiViewPager emojiViewPager;
    private int defaultSmilesWindowHeight;
    /**
     * Soft keyboard height in pixels from getKeyboardHeight; -1 until first measured.
     */
    private int currentKeyboardHeight = -1;
    private PopupWindow emotionsPopup;
    /**
     * Last height the popup was sized to; the layout listener compares against it to detect
     * keyboard resizes.
     */
    private int prevKeyboardHeight = -1;
    private CharSequence sendButtonText;
    private SenderType type;
    /**
     * Actions whose buttons checkAvailableActions makes visible; every action when the XML gives
     * none.
     */
    private List<action> availableActions;
    private LinearLayout smilePagerHolder;
    private boolean isHardwareKeyboard;
	private ResourceManager resourceManager;
	private PaymentManager paymentManager;
    private InputMethodManager inputMethodManager;

    /**
     * Refills the fields from the retained fragment under the listener's identifier and puts the
     * cursor at the end; a key with nothing stored gives null, which empties the field.
     * IllegalStateException from the fragment lookup is printed and the fields are left alone.
     */
    private final Runnable restoreState = new Runnable() {
        @Override
        public void run() {
            if (activity != null && senderClickListener != null) {
                String key = senderClickListener.getIdentifier();
                try {
                    RetainHelper rHelper = RetainHelper.find(activity, null);
                    if (rHelper != null) {
                        if (inputSubjectField != null) {
                            inputSubjectField.setText(rHelper.getSubject(key));
                        }
                        if (inputTextField != null) {
                            inputTextField.setText(rHelper.getText(key));
                            inputTextField.setSelection(inputTextField.getText().length());
                        }
                    }
                } catch (IllegalStateException exception) {
                    exception.printStackTrace();
                }
            }
        }
    };

    private final int PAYMENT_RETURN_CODE_MESSAGE = 1;

    private View.OnClickListener sendPhotoListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sendPhotoClickListener != null) {
                sendPhotoClickListener.onSendPhotoPressed();
            }
        }
    };


    /**
     * Passes a null attribute set, so readAttrs falls back to the SIMPLE layout and every default.
     */
    public SenderSection(Context context) {
        this(context, null, 0);
    }

    public SenderSection(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
		initLayout(context);
	}

	public SenderSection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
		initLayout(context);
	}


    private void init(Context context, AttributeSet attrs) {
        readAttrs(attrs);

        if (availableActions == null) {//if not set in xml
            availableActions = Arrays.asList(action.values());
        }

    }

    private void readAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Sender);

        try {
            // The XML integer is used as an ordinal, so the attribute's enum order must match
            // SenderType's declaration order; for example 2 selects ADVANCED, and a value outside
            // 0 to 2 throws when indexing values().
            int typeIndex = typedArray.getInt(R.styleable.Sender_type, SenderType.SIMPLE.ordinal());
            this.type = SenderType.values()[typeIndex];
            this.availableActions = WidgetUtil.readAttrValues(typedArray, R.styleable.Sender_senderAction, action.values());
            this.subjectHint = typedArray.getText(R.styleable.Sender_subjectHint);
            this.textHint = typedArray.getText(R.styleable.Sender_textHint);
            this.sendButtonText = typedArray.getText(R.styleable.Sender_sendButtonText);

            this.minTextEditHeight = typedArray.getDimensionPixelSize(R.styleable.Sender_editTextMinHeight, 0);
        } finally {
            // Recycled in finally so the TypedArray is returned to the pool even if a read throws.
            typedArray.recycle();
        }
    }


    private void initLayout(Context context) {
        // Requires the application context to be a DatingApplication; the cast throws otherwise.
        application = (DatingApplication) context.getApplicationContext();
        resourceManager = application.getResourceManager();
		paymentManager = application.getPaymentManager();

        switch (type) {
            case SIMPLE:
                // Passing this as root attaches the layout's children directly to this
                // RelativeLayout.
                inflate(context, R.layout.section_sender_simple, this);
                break;
            case NORMAL:
                inflate(context, R.layout.section_sender_normal, this);
                break;
            case ADVANCED:
                inflate(context, R.layout.section_sender_advanced, this);
                break;
        }

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
    }

    private void initUI() {
        // The hosting context must be a BaseActivity; it is used for the input method service, the
        // root layout and the fragment manager.
        activity = (BaseActivity) getContext();

        // Only some layouts contain a subject field, so this may be null; every use checks for
        // that.
        inputSubjectField = (EditText) findViewById(R.id.sender_edit_subject);
        inputTextField = (EmojiEditText) findViewById(R.id.sender_edit_text);
        inputTextField.setMinHeight(minTextEditHeight);

        // The send and smiles buttons are used without null checks, so every sender layout must
        // contain them.
        sendMessageBtn = findViewById(R.id.sender_send_message_button);
        sendMessageBtn.setTag(action.SEND);

        smilesBtn = (ImageButton) findViewById(R.id.sender_smiles_button);
        smilesBtn.setTag(action.SMILE);

        if (sendButtonText != null && sendMessageBtn instanceof Button) {
            ((Button) sendMessageBtn).setText(sendButtonText);
        }

        inputTextField.setHint(textHint);

        // In the layout editor preview there are no system services, so listeners and the input
        // method manager are set up only at runtime.
        if (!isInEditMode()) {
            inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            sendMessageBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String subject = null;
                    if (inputSubjectField != null) {
                        subject = inputSubjectField.getText().toString().trim();
                    }

                    // Subject is null when the layout has no subject field; both values are
                    // trimmed, and the message comes from getEmojiText rather than the plain text.
                    String message = inputTextField.getEmojiText().trim();

                    if (senderClickListener != null) {
                        senderClickListener.onSendClick(subject, message);
                    }
                }
            });

            inputTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the IME send action is consumed; returning false for other actions lets
                    // the default editor handling run. This path sends the untrimmed plain text
                    // with a null subject.
                    if (EditorInfo.IME_ACTION_SEND == actionId) {
                        String message = inputTextField.getText().toString();
                        senderClickListener.onSendClick(null, message);
                        handled = true;
                    }
                    return handled;
                }
            });
        }

        checkAvailableActions(this);

        // The activity's root layout anchors the smiles popup and is the base for keyboard height
        // measurement.
        rootLayout = (GestureDrawerLayout) activity.findViewById(R.id.activity_main_root);

        initSmiles();
    }


    /**
     * Buttons for listed actions are made visible; the smiles button starts hidden and stays so
     * unless SMILE is listed, while the send button keeps its layout visibility when SEND is
     * absent.
     */
    private void checkAvailableActions(ViewGroup root) {
        //default state
        smilesBtn.setVisibility(View.GONE);

        for (int i = 0; i < availableActions.size(); i++) {
            switch (availableActions.get(i)) {
                case SMILE:
                    smilesBtn.setVisibility(View.VISIBLE);
                    break;
                case SEND:
                    sendMessageBtn.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    @Override
    public void setEnabled(boolean isEnabled) {
        WidgetUtil.setViewGroupEnabled(this, isEnabled);
    }


    @Override
    public void setVisibility(int visibility) {
        // Hides the soft keyboard before the view becomes invisible or gone, so it does not stay
        // open over a hidden composer.
        if (visibility != View.VISIBLE) {
            inputMethodManager.hideSoftInputFromWindow(inputTextField.getWindowToken(), 0);
        }
        super.setVisibility(visibility);
    }

    /**
     * Clear text fields inputs (advanced sender will have also field for subject)
     */
    public void clear() {
        if (inputSubjectField != null) {
            inputSubjectField.setText(null);
        }
        inputTextField.setText(null);
    }

    public void appendText(String text) {
        inputTextField.append(text);
    }

    /**
     * The restore runnable needs the listener's identifier, so it runs only after a listener is
     * set; removing pending callbacks first means repeated calls restore once.
     */
    public void setSenderClickListener(SenderClickListener senderClickListener) {
        this.senderClickListener = senderClickListener;
        removeCallbacks(restoreState);
        post(restoreState);
    }

    /**
     * Only the smiles visibility is parcelled, written as 1 or 0; the field contents are kept in
     * RetainHelper instead.
     */
    private static class SavedState extends BaseSavedState {
        boolean smilesVisible;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            smilesVisible = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(smilesVisible ? 1 : 0);
        }

        /**
         * Required by Parcelable so the framework can rebuild the state from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.smilesVisible = isSmilesVisible;
        return savedState;
    }

    /**
     * A plain BaseSavedState carries no smiles flag, so isSmilesVisible is changed only when the
     * state is a SavedState; the wrapped super state is always passed on.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        BaseSavedState baseSavedState = (BaseSavedState) state;
        if (baseSavedState instanceof SavedState) {
            SavedState savedState = (SavedState) state;
            isSmilesVisible = savedState.smilesVisible;
        }
        super.onRestoreInstanceState(baseSavedState.getSuperState());
    }

    /**
     * Subject, text and key are read now and written to the retained fragment at once. With no
     * listener, the key is null, which HashMap accepts as a key. If RetainHelper.find throws
     * IllegalStateException, as it does once the activity is destroyed, nothing is retained.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
        final CharSequence subject = (inputSubjectField != null) ? inputSubjectField.getText() : null;
        final CharSequence text = (inputTextField != null) ? inputTextField.getText() : null;
        final String key = (senderClickListener != null) ? senderClickListener.getIdentifier() : null;
        if (activity != null) {
            try {
                RetainHelper rHelper = RetainHelper.find(activity, null);
                rHelper.setSubject(key, subject);
                rHelper.setText(key, text);
            } catch (IllegalStateException exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
    }

    /**
     * getIdentifier is the key under which retained subject and text are stored, letting several
     * senders in one activity keep separate drafts.
     */
    public interface SenderClickListener {
        public String getIdentifier();

        void onSendClick(String subject, String message);
    }

    public interface SendPhotoClickListener{
        void onSendPhotoPressed();
    }



    /**
     * Must be called by the host when it pauses; setting the popup to null makes the next
     * createSmiles build a fresh one.
     */
    public void onPause() {
        if (emotionsPopup != null) {
            emotionsPopup.dismiss();
            emotionsPopup = null;
            smilesBtn.setImageResource(R.drawable.button_chatroom_smile);
        }
    }

    /**
     * Reads the platform status_bar_height dimension; getIdentifier returns 0 when it is absent,
     * so the result is 0 then.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void initSmiles() {
        this.defaultSmilesWindowHeight = activity.getResources().getDimensionPixelSize(R.dimen.Sender_Section_SmileWindow_Height);
        // A QWERTY hardware keyboard selects the in-layout pager; otherwise the popup over the
        // soft keyboard is used.
        this.isHardwareKeyboard = activity.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;

        if (!this.isHardwareKeyboard) {
            // With a soft keyboard, tapping the text field hides the smiles so the keyboard is
            // seen instead.
            inputTextField.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSmiles();
                }
            });
        }

        inputTextField.setOnKeyBackPressedListener(new EmojiEditText.OnKeyBackPressedListener() {
            @Override
            public void pressed() {
                hideSmiles();
            }
        });

        smilesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the panel lazily on first press for whichever mode is active, so the
                // toggle below always has a pager or popup.
                if ((isHardwareKeyboard && emojiViewPager == null) || (!isHardwareKeyboard && emotionsPopup == null)) {
                    createSmiles();
                }

                if (isHardwareKeyboard) {
                    if (emojiViewPager.getVisibility() == View.VISIBLE && emojiViewPager.getHeight() > 0) {
                        hideSmiles();
                    } else {
                        showSmiles();
                    }
                } else {
                    if (emotionsPopup.getContentView().getVisibility() == View.VISIBLE && emotionsPopup.getHeight() > 0) {
                        hideSmiles();
                    } else {
                        // In soft keyboard mode the field is focused and the keyboard opened
                        // first, since the popup is sized to and drawn over the keyboard area.
                        inputTextField.requestFocus();
                        showKeyboard();
                        showSmiles();
                    }
                }
            }
        });
    }

    /**
     * Hardware mode adds the pager to the activity's holder once, fixes its height to the default
     * dimension and starts it hidden. Soft mode measures the keyboard, creates the popup once,
     * shows it at the bottom and then hides its content, so later toggles only switch content
     * visibility.
     */
    private void createSmiles() {
        if (isHardwareKeyboard) {
            smilePagerHolder = (LinearLayout) activity.findViewById(R.id.smile_pager_holder);

            if (emojiViewPager == null) {
                emojiViewPager = new EmojiViewPager(activity, inputTextField, 6, 7);
                smilePagerHolder.addView(emojiViewPager);
            }
            emojiViewPager.getLayoutParams().height = defaultSmilesWindowHeight;
            emojiViewPager.setVisibility(GONE);
        } else {
            currentKeyboardHeight = getKeyboardHeight();
            if (emotionsPopup == null) {
                emotionsPopup = new PopupWindow(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT, currentKeyboardHeight, false);
                emojiViewPager = new EmojiViewPager(activity, inputTextField, 6, 7);
                emotionsPopup.setContentView(emojiViewPager);

                emotionsPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);

                emotionsPopup.getContentView().setVisibility(View.GONE);
            }

            // Recording the height used means the layout listener reacts only to later changes.
            prevKeyboardHeight = currentKeyboardHeight;
            emojiViewPager.setBackgroundColor(getContext().getResources().getColor(R.color.Communication_Smiles_BG));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The panel is built before restoring saved visibility, since showSmiles needs the pager
        // or popup to exist.
        createSmiles();
        if (isSmilesVisible) {
            showSmiles();
        }
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregisters from the root layout's observer, which outlives this view.
        WidgetUtil.removeGlobalLayoutListener(rootLayout, globalLayoutListener);

        // Removes the fragment found under this class's TAG, if any.
        RetainHelper helper = (RetainHelper) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (helper != null) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(helper)
                    .commit();
        }
    }

    /**
     * Runs on each layout of the root. A height of 0 means the keyboard is closed, so the icon
     * resets and, in soft mode, the smiles hide. When the height changes, the popup is rebuilt at
     * the new height with the same pager as content.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            currentKeyboardHeight = getKeyboardHeight();
            if (currentKeyboardHeight == 0) {
                smilesBtn.setImageResource(R.drawable.button_chatroom_smile);
                if (!isHardwareKeyboard) {
                    hideSmiles();
                }
            }

            if (prevKeyboardHeight != currentKeyboardHeight) {
                prevKeyboardHeight = currentKeyboardHeight;

                if (emotionsPopup != null) {
                    if (isSmilesVisible) {
                        smilesBtn.setImageResource(R.drawable.button_chatroom_keyboard);
                    }

                    emotionsPopup.setHeight(currentKeyboardHeight);

                    // recreate the popup with the new keyboard height
                    emotionsPopup.dismiss();
                    emotionsPopup = new PopupWindow(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT, currentKeyboardHeight, false);
                    emotionsPopup.setContentView(emojiViewPager);
                    emotionsPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                }
            }
        }
    };

    /**
     * Keyboard height is the root view height minus the visible frame height minus the status bar.
     * Example: root 1920, frame 72 to 1100 (1028 high), status bar 72 gives 1920 - 1028 - 72 =
     * 820; with the keyboard closed the frame is 72 to 1920, giving 0.
     */
    private int getKeyboardHeight() {
        Rect r = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(r);

        int screenHeight = rootLayout.getRootView().getHeight();
        int heightDifference = screenHeight - (r.bottom - r.top) - getStatusBarHeight();
        return heightDifference;
    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(inputTextField, 0);
    }

    /**
     * Safe to call before the panel exists; it then only resets the icon and flag.
     */
    public void hideSmiles() {
        if (isHardwareKeyboard) {
            if (emojiViewPager != null) {
                emojiViewPager.setVisibility(GONE);
            }
        } else {
            if (emotionsPopup != null) {
                emotionsPopup.getContentView().setVisibility(View.GONE);
            }
        }
        smilesBtn.setImageResource(R.drawable.button_chatroom_smile);
        isSmilesVisible = false;
    }

    /**
     * In hardware mode createSmiles must have run first, as the pager is used without a null
     * check; the button icon switches to the keyboard image.
     */
    private void showSmiles() {
        if (isHardwareKeyboard) {
            emojiViewPager.setVisibility(VISIBLE);
        } else {
            if (emotionsPopup != null) {
                emotionsPopup.getContentView().setVisibility(VISIBLE);
            }
        }
        smilesBtn.setImageResource(R.drawable.button_chatroom_keyboard);
        isSmilesVisible = true;
    }

    /**
     * Sender widget customization:
     * SIMPLE - only text input
     * NORMAL - text input, smiles, send button
     * ADVANCED - text input, optional subject input, smiles, send
     */
    public enum SenderType {SIMPLE, NORMAL, ADVANCED}


    /**
     * Variety of actions available at this widget.
     */
    public enum action implements WidgetUtil.AttrValue {
        /**
         * Each constant carries the index returned through getAttrIndex for WidgetUtil.AttrValue.
         */
        SMILE(1),
        SEND(2),
        PHOTO(3);

        private final int attrIndex;

        action(int attrIndex) {
            this.attrIndex = attrIndex;
        }

        @Override
        public int getAttrIndex() {
            return attrIndex;
        }
    }


    /**
     * Retained fragment (setRetainInstance) whose maps survive activity recreation, holding
     * subject and text per listener identifier; HashMap accepts a null key, and absent keys read
     * as null.
     */
    protected static class RetainHelper extends Fragment {
        private final static String TAG = RetainHelper.class.getSimpleName();
        private final HashMap<String, CharSequence> subject = new HashMap<String, CharSequence>();
        private final HashMap<String, CharSequence> text = new HashMap<String, CharSequence>();

        public RetainHelper() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        /**
         * Looks up the helper by its own class-name tag. If absent it adds a new one, committing
         * with state loss allowed on Honeycomb and later so it works during state saving, and only
         * when resumed on older versions; executePendingTransactions makes it findable at once.
         */
        public static RetainHelper find(BaseActivity activity, String tag) {
            FragmentManager fManager = activity.getSupportFragmentManager();
            RetainHelper helper = (RetainHelper) fManager.findFragmentByTag(TAG);
            if (helper == null) {
                helper = new RetainHelper();
                FragmentTransaction transaction = fManager.beginTransaction().add(helper, TAG);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    transaction.commitAllowingStateLoss();
                } else if (activity.isActivityResumed()) {
                    transaction.commit();
                }
                fManager.executePendingTransactions();
            }
            return helper;
        }

        public CharSequence getSubject(String key) {
            return subject.get(key);
        }

        public void setSubject(String key, CharSequence subject) {
            this.subject.put(key, subject);
        }

        public CharSequence getText(String key) {
            return text.get(key);
        }

        public void setText(String key, CharSequence text) {
            this.text.put(key, text);
        }
    }

}
