/*
 * Icon-bearing variant that inflates its own layout without the sliding edit button. Toggling edit
 * switches directly between showing the value and inline editing, and isEditVisible mirrors edit
 * mode. The edit field may be absent from the layout, so each use of it is null-checked. It still
 * registers on the bus and closes its own inline edit when any item is clicked.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventEditableItemClick;

public class EditableProfileItemWithIcon extends EditableProfileItem {
    protected ImageView iconView;

    public EditableProfileItemWithIcon(Context context) {
        super(context);
    }

    @Override
    public void onItemClick() {
        // Captured before posting, because the post also reaches this item's onEvent, which may
        // close editing. Toggling only when the state is unchanged makes a tap while editing just
        // close the editor, and a tap while idle open it.
        boolean wasEditVisible = isEditVisible;
        eventBus.post(new BusEventEditableItemClick());
        if(editType.equals(EditType.EDITTEXT)) {
            if(wasEditVisible == isEditVisible) toggleEditView();
        } else if(editType.equals(EditType.DIALOG)) {
            // In DIALOG mode the external listener receives the whole row as the clicked view.
            if(externalEditClickListener!=null) externalEditClickListener.onClick(this);
        }
    }

    @Override
    public void onEvent(BusEventEditableItemClick event) {
        if(editType.equals(EditType.EDITTEXT)) {
            if (isEditVisible) {
                performEditFinish();
                setEditState(false);
            }
        }
    }

    @Override
    protected void init() {
        DatingApplication app = (DatingApplication) getContext().getApplicationContext();
        eventBus = app.getEventBus();
        // The base init is replaced entirely, so the base's edit button, divider and container are
        // never looked up. onItemClick and toggleEditView are overridden so the paths that use
        // them aren't taken.
        inflate(getContext(), getLayoutId(), this);

        titleView = (TextView) findViewById(R.id.user_info_item_title);
        valueView = (TextView) findViewById(R.id.user_info_item_description);
        editValueView = (PropertyEditText) findViewById(R.id.editable_item_edit_value);
        if(editValueView!=null) editValueView.setOnEditorActionListener(onEditListener);
        iconView = (ImageView) findViewById(R.id.user_info_image);

        eventBus.register(this, BusEventEditableItemClick.class);
    }

    /**
     * The layout hook lets subclasses supply another layout with the same view ids.
     */
    protected int getLayoutId() {
        return R.layout.editable_profile_item_with_icon;
    }

    @Override
    protected void toggleEditView() {
        setEditState(!isEditVisible);
    }

    public void setIcon(int id) {
        iconView.setImageResource(id);
    }

    @Override
    protected void setEditState(boolean isInEditMode){
        this.isInEditMode = isInEditMode;
        int editVisible = isInEditMode?View.VISIBLE:View.GONE;
        int valueVisible = isInEditMode?View.GONE:View.VISIBLE;

        valueView.setVisibility(valueVisible);
        if(editValueView != null) {
            editValueView.setVisibility(editVisible);
            if(isInEditMode) if(editValueView.requestFocus()){
                editValueView.selectAll();
                setSoftKeyboardVisible(true);
            }
        }

        // Keeps isEditVisible equal to edit mode, which toggleEditView and onEvent read.
        isEditVisible = isInEditMode;
    }
}
