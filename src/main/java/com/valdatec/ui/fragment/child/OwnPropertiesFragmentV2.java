/*
 * Builds the editable property rows for the own profile and makes the description editable through
 * a dialog. Clicking the description row opens the edit dialog, and its finish listener writes the
 * text into userVCardCopy, sets isChanged and calls updateData. initListView also sizes a footer
 * spacer to the bottom menu's height.
 */
package com.valdatec.ui.fragment.child;

import android.view.View;

import com.galbeto.sdk.model.EditableItem;
import com.galbeto.sdk.ui.widget.EditableProfileItem;
import com.valdatec.R;

import java.util.ArrayList;
import java.util.List;

public class OwnPropertiesFragmentV2 extends com.galbeto.sdk.ui.fragment.child.OwnPropertiesFragmentV2 {

    @Override
    protected List<EditableItem> createItems() {
        // The order of these calls sets the row order, with description first and children last.
        List<EditableItem> items = new ArrayList<EditableItem>();

        addEditableItem(items, createDescriptionItem());
        addEditableItem(items, createLocationItem());
        addEditableItem(items, createBirthdayItem());
        addEditableItem(items, createHeightItem());
        addEditableItem(items, createBodyItem());
        addEditableItem(items, createSexualOrientationItem());
        addEditableItem(items, createMaritalStatus());
        addEditableItem(items, createSmokeItem());
        addEditableItem(items, createDrinkItem());
        addEditableItem(items, createChildrenItem());

        return items;
    }

    /**
     * Held in a field so every description item built by createDescriptionItem shares one listener
     * instance.
     */
    private View.OnClickListener editDescriptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            application.getDialogHelper().showEditDescriptionDialog(descriptionChangedListener);
        }
    };

    /**
     * Bridges the dialog's finish callback to onDescriptionChanged, so typed text reaches the copy
     * of the card.
     */
    private EditableProfileItem.OnEditFinishedListener descriptionChangedListener = new EditableProfileItem.OnEditFinishedListener() {
        @Override
        public void onEditFinished(String string) {
            onDescriptionChanged(string);
        }
    };

    @Override
    protected EditableItem createDescriptionItem() {

        String label = resources.getString(R.string.description);
        String value = checkForEmpty(userVCardCopy.getDescription());

        // The DIALOG edit type plus the click listener routes editing through the description
        // dialog instead of inline entry.
        return new EditableItem(label, value, EditableProfileItem.EditType.DIALOG, editDescriptionClickListener);
    }

    @Override
    public void onDescriptionChanged(String description) {

        userVCardCopy.setDescription(description);
        // The edit lands only in userVCardCopy, and isChanged records that the copy now differs.
        isChanged = true;

        updateData();
    }

    @Override
    protected void initListView() {
        super.initListView();

        View footerDummy = getView().findViewById(R.id.footer_dummy);
        // The height is written on the spacer's existing layout params. For example, a 150 px
        // bottom menu gives a 150 px spacer after the last row.
        footerDummy.getLayoutParams().height = application.getFragmentMediator().getBottomMenuHeight();
    }
}
