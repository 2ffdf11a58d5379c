/*
 * Drives a left menu shown as a ListView: it inflates a header, builds rows from the inherited
 * list of item types, and forwards row clicks to the base class. The base class works with item
 * indexes, so click handling and fragment lookup convert between list positions and indexes,
 * depending on whether the header counts as an item. initLeftMenuItems must run before
 * refreshCounters or setLeftMenuItemChecked, because those use the list and adapter with no null
 * checks. A login event refills the item types, and opening the drawer refreshes the counters.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventSideMenuStateChanged;
import com.galbeto.sdk.model.SlideMenuItem;
import com.galbeto.sdk.ui.adapter.HomeMenuAdapter;

import java.util.List;

public abstract class ListLeftMenuManager extends BaseLeftMenuManager {

    protected ListView drawerList;

    protected BaseAdapter mainMenuAdapter;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onLeftMenuItemPressed(position);
        }
    };

    public ListLeftMenuManager(Context context) {
        super(context);
    }

    protected void addListHeaders() {
        // The header is selectable only when hasHeaderItem is true. Otherwise it is inert, and its
        // rows are subtracted from click positions in onLeftMenuItemPressed.
        drawerList.addHeaderView(getHeader(), null, hasHeaderItem());
    }

    @Override
    protected void initManagers() {
        super.initManagers();
        application.getEventBus().register(this, BusEventLogin.class);
    }

    public void onEvent(BusEventLogin event) {
        // Only the type list is refilled here; the rows the adapter shows change only when
        // createLeftMenuItems runs again.
        menuItemsTypeList.clear();
        initMenuItems(menuItemsTypeList);
    }

    @Override
    protected void initLeftMenuItems(View leftMenuView) {
        drawerList = (ListView) leftMenuView;

        // Stops a second header from being stacked when the same ListView is initialised again.
        if (drawerList.getHeaderViewsCount() == 0) {
            addListHeaders();
        }

        mainMenuAdapter = createMainMenuAdapter();
        drawerList.setAdapter(mainMenuAdapter);
        drawerList.setOnItemClickListener(getLeftMenuItemClickListener());

        registerCurrentUserInfoReceived();
    }

    @Override
    public void refreshCounters() {
        updateCounters();
        mainMenuAdapter.notifyDataSetChanged();
    }

    private View getHeader() {
        headerView = LayoutInflater.from(application).inflate(R.layout.left_menu_header, null);

        return headerView;
    }

    protected BaseAdapter createMainMenuAdapter() {
        return new HomeMenuAdapter(application, createLeftMenuItems(), R.layout.left_menu_banner);
    }

    protected List<SlideMenuItem> createLeftMenuItems() {
        // Clears and reuses the shared leftMenuItems list, so the list it returns is that same
        // field. Types for which createMenuItem returns null are skipped, so row indexes can
        // differ from type indexes.
        leftMenuItems.clear();
        for (LeftMenuItemType itemType : menuItemsTypeList) {
            SlideMenuItem item = createMenuItem(itemType);

            if (item != null) {
                leftMenuItems.add(item);
            }
        }
        return leftMenuItems;
    }

    private AdapterView.OnItemClickListener getLeftMenuItemClickListener() {
        return itemClickListener;
    }

    @Override
    protected void onLeftMenuItemPressed(int position) {
        // Example: with one inert header, tapping list position 3 passes index 2 to the base
        // class. With a selectable header, the raw position is passed on and the header is
        // position 0.
        if (!hasHeaderItem()) {
            int headersCount = drawerList.getHeaderViewsCount();
            position = position - headersCount;
        }
        super.onLeftMenuItemPressed(position);
    }

    @Override
    public void clearSelection() {
        if (drawerList != null) {
            drawerList.setItemChecked(-1, true);
        }
    }

    @Override
    protected void setLeftMenuItemChecked(int position) {
        drawerList.setItemChecked(position, true);
    }

    @Override
    protected void notifyDataSetChanged() {
        if (mainMenuAdapter != null) {
            mainMenuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getMenuPositionByFragment(Fragment fragment) {
        int position = super.getMenuPositionByFragment(fragment);
        // This is the inverse of the click mapping: with one inert header, index 2 becomes list
        // position 3. Negative results mean not found and are returned unchanged.
        if (position < 0 || hasHeaderItem()) {
            return position;
        }
        return position + drawerList.getHeaderViewsCount();
    }

    @Override
    public void onEvent(BusEventSideMenuStateChanged event) {
        super.onEvent(event);
        DrawerLayout drawerLayout = event.getDrawerLayout();
        // Counters are refreshed only when the state change leaves the start-edge drawer open.
        if (null != drawerLayout && drawerLayout.isDrawerOpen(Gravity.START)) {
            updateCounters();
        }
    }
}
