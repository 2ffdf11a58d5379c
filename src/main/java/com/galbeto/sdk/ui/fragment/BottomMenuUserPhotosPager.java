package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.actions.BusEventActionPhotoRemove;
import com.galbeto.sdk.events.actions.BusEventActionPhotoSetAsMain;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.ui.widget.NavigationButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom menu of the own photo pager: set the shown photo as main, or remove it. A tap posts the
 * action event that OwnPhotosPagerFragment handles.
 */
public class BottomMenuUserPhotosPager extends BaseBottomMenuFragment {

    private NavigationButton buttonSetMain;
    private NavigationButton buttonRemove;
    private final List<View> menuItems = new ArrayList<View>(2);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = BottomMenuNavigation.createMenuLayout(inflater.getContext());
        buttonSetMain = BottomMenuNavigation.addButton(root, android.R.drawable.btn_star_big_on, getString(R.string.menu_title_set_main));
        buttonSetMain.setId(R.id.photo_action_set_main);
        buttonRemove = BottomMenuNavigation.addButton(root, android.R.drawable.ic_menu_delete, getString(R.string.remove_photo));
        buttonRemove.setId(R.id.photo_action_remove);
        return root;
    }

    @Override
    protected void initUI() {
        buttonSetMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventBus.post(new BusEventActionPhotoSetAsMain());
            }
        });
        buttonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackingManager.trackEvent(GATracking.Category.BOTTOM_MENU_PHOTO_GALLERY,
                        GATracking.Action.CLICK, GATracking.Label.REMOVE_PHOTO_BUTTON);
                eventBus.post(new BusEventActionPhotoRemove());
            }
        });
    }

    @Override
    protected List<View> getMenuViews() {
        if (menuItems.isEmpty()) {
            menuItems.add(buttonSetMain);
            menuItems.add(buttonRemove);
        }
        return menuItems;
    }
}
