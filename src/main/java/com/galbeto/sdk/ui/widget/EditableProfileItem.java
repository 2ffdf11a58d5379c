/*
 * A profile row showing a title and value, with an edit button that slides in from the right. The
 * button either switches the row into inline text editing or passes the click to an external
 * listener for a dialog. Each instance registers on the application event bus and posts a
 * BusEventEditableItemClick on each click, so every registered item still in inline edit mode
 * finishes editing, including the one tapped. The slide uses a ValueAnimator whose updates become
 * translation deltas for updateViewsPosition, which clamps the button and moves the divider with
 * it.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventEditableItemClick;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import de.greenrobot.event.EventBus;

public class EditableProfileItem extends RelativeLayout {

    public enum EditType {
        EDITTEXT,
        DIALOG
    }

    protected TextView titleView;
    protected TextView valueView;
    protected PropertyEditText editValueView;
    protected EditType editType;

    protected EventBus eventBus;

    /**
     * True only when the edit button sits fully revealed at translation 0.
     */
    protected boolean isEditVisible;
    protected boolean isInEditMode;

    protected View.OnClickListener externalEditClickListener;
    protected OnEditFinishedListener editFinishListener;
    private View dividerView;
    private String defaultValue;
    private View editView;
    private View containerView;
    /**
     * Set on detach so onAttachedToWindow re-registers once, since init already registers the
     * first time.
     */
    private boolean isBusUnregistered;

    private OnClickListener editClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            eventBus.post(new BusEventEditableItemClick());
            // editType must be set before the button becomes clickable, since a switch on a null
            // enum throws NullPointerException.
            switch (editType) {
                case EDITTEXT:
                    setEditState(true);
                    break;
                case DIALOG: default:
                    if(externalEditClickListener != null)
                        externalEditClickListener.onClick(v);
                    if(isEditVisible) {
                        toggleEditView();
                    } break;
            }
        }
    };

    protected TextView.OnEditorActionListener onEditListener= new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                performEditFinish();
            }
            // Returns true for every action, consuming the event even when it isn't DONE.
            return true;
        }
    };

    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value is an absolute target translation, turned into a delta from the
            // current one. For example, a value of 40 against a current 100 gives -60.
            float marginDelta = (Float) animation.getAnimatedValue() - ViewHelper.getTranslationX(editView);
            updateViewsPosition(marginDelta);
        }
    };

    public void onItemClick() {
        eventBus.post(new BusEventEditableItemClick());
        // animateEditView stores the running animator in the tag, so taps during a slide are
        // ignored.
        ValueAnimator animator = (ValueAnimator) editView.getTag();
        if(animator == null || !animator.isRunning()) {
            checkEditViewPosition();
            toggleEditView();
        }
    }

    public EditableProfileItem(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(isBusUnregistered) {
            eventBus.register(this, BusEventEditableItemClick.class);
            isBusUnregistered = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        eventBus.unregister(this, BusEventEditableItemClick.class);
        isBusUnregistered = true;
    }

    protected void init() {
        DatingApplication app = (DatingApplication) getContext().getApplicationContext();
        eventBus = app.getEventBus();
        inflate(getContext(), R.layout.editable_profile_item, this);

        containerView = findViewById(R.id.editable_item_container);
        editView = findViewById(R.id.editable_item_button_edit);
        editView.setOnClickListener(editClickListener);
        // The button starts off screen and stays unclickable until a slide fully reveals it.
        editView.setClickable(false);

        titleView = (TextView) findViewById(R.id.editable_item_title);
        valueView = (TextView) findViewById(R.id.editable_item_value);
        editValueView = (PropertyEditText) findViewById(R.id.editable_item_edit_value);
        editValueView.setOnEditorActionListener(onEditListener);
        dividerView = findViewById(R.id.editable_item_divider);

        // Registration happens here for the first attach; later attaches rely on
        // isBusUnregistered.
        setEditStartTranslation();
        eventBus.register(this, BusEventEditableItemClick.class);
    }

    public void onEvent(BusEventEditableItemClick event) {
        tryToFinishEditing();
    }

    protected void tryToFinishEditing() {
        if(editType == EditType.EDITTEXT && isInEditMode) performEditFinish();
    }

    protected void performEditFinish() {
        String editValue = editValueView.getText().toString();
        // Empty input restores defaultValue in both views, but the listener still receives the
        // empty text.
        if(!TextUtils.isEmpty(editValue)) {
            valueView.setText(editValue);
        } else {
            valueView.setText(defaultValue);
            editValueView.setText(defaultValue);
        }
        setEditState(false);
        setSoftKeyboardVisible(false);
        if(editFinishListener != null) editFinishListener.onEditFinished(editValue);
    }

    protected void setEditState(boolean isInEditMode){
        this.isInEditMode = isInEditMode;
        int editVisible = isInEditMode?View.VISIBLE:View.GONE;
        int valueVisible = isInEditMode?View.GONE:View.VISIBLE;
        valueView.setVisibility(valueVisible);
        editValueView.setVisibility(editVisible);

        // The text is selected and the keyboard shown only if the field actually took focus.
        if(isInEditMode) if(editValueView.requestFocus()){
            editValueView.selectAll();
            setSoftKeyboardVisible(true);
        }
        // Entering or leaving edit mode slides a revealed edit button back out.
        if(isEditVisible) {
            toggleEditView();
        }
    }

    protected void setSoftKeyboardVisible(boolean isVisible) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isVisible) {
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which
            // performEditFinish does.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            imm.hideSoftInputFromWindow(editValueView.getWindowToken(), 0);
        }
    }

    private void setEditStartTranslation() {
        // Parks the button far to the right; checkEditViewPosition pulls it back to its own width
        // before the first slide.
        ViewHelper.setTranslationX(editView, 3000);
    }

    public void setTitle(String titleText) {
        titleView.setText(titleText);
    }

    public void setValue(String value) {
        valueView.setText(value);
        if(editValueView != null) editValueView.setText(value);
    }

    /**
     * The argument is a delta added to both translations, not an absolute margin.
     */
    private void updateViewsPosition(float newMargin) {

        checkEditViewPosition();

        float editTrans = ViewHelper.getTranslationX(editView);
        editTrans += newMargin;
        float dividerTrans = ViewHelper.getTranslationX(dividerView);
        dividerTrans += newMargin;

        // Clamps the button between hidden and revealed positions, with the divider offset to
        // match. With a width of 120, a translation of 130 becomes 120 and the divider goes to 0.
        // A translation of -5 becomes 0 and the divider goes to -120.
        if (editTrans > editView.getWidth()) {
            editTrans = editView.getWidth();
            dividerTrans = 0;

        } else if (editTrans < 0) {
            editTrans = 0;
            dividerTrans = -editView.getWidth();
        }
        ViewHelper.setTranslationX(editView, editTrans);
        ViewHelper.setTranslationX(dividerView, dividerTrans);

        // Clickability and isEditVisible follow the position, so only a fully revealed button
        // responds.
        if(editTrans == 0) {
            isEditVisible = true;
            editView.setClickable(true);
        } else {
            editView.setClickable(false);
            isEditVisible = false;
        }

    }

    private void animateEditView(float editTransitionX, int dTransitionX) {
        ValueAnimator animator = ValueAnimator.ofFloat(editTransitionX, dTransitionX);
        editView.setTag(animator);
        animator.addUpdateListener(animatorUpdateListener);
        animator.start();
    }

    private void checkEditViewPosition() {
        float editTrans = ViewHelper.getTranslationX(editView);

        // Once the button is parked past the container width, it snaps to exactly its own width so
        // a slide starts just off the edge.
        if(editTrans > containerView.getWidth()) {
            ViewHelper.setTranslationX(editView, editView.getWidth());
        }
    }

    protected void toggleEditView() {
        float editTransitionX = ViewHelper.getTranslationX(editView);
        // Slides to 0 to reveal or to the button's width to hide, starting from wherever it
        // currently is.
        int dTransitionX = isEditVisible?editView.getWidth():0;
        if(isEditVisible) {
            editView.setClickable(false);
        } else editView.setClickable(true);
        animateEditView(editTransitionX, dTransitionX);
    }

    public void setEditType(EditType editType) {
        this.editType = editType;
    }

    public void setEditFinishListener(OnEditFinishedListener editFinishListener) {
        this.editFinishListener = editFinishListener;
    }

    public interface OnEditFinishedListener {
        public void onEditFinished(String value);
    }

    public void setEditExternalClickListener(View.OnClickListener externalEditClickListener) {
        this.externalEditClickListener = externalEditClickListener;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
