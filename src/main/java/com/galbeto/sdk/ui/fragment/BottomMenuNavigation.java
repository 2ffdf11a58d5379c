/*
 * Builds a four-button bottom menu in code and turns taps into navigation events on the shared
 * event bus. createMenuLayout and addButton are static helpers that the other bottom menus reuse
 * to build their rows. Counters update only while resumed: onResume registers for
 * current-user-info events and refreshes, and onPause unregisters. Each of those events moves to
 * the UI thread before refreshing. getMenuViews hands the base class the buttons in left-to-right
 * order.
 */
package com.galbeto.sdk.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.navigation.BusEventOpenActivities;
import com.galbeto.sdk.events.navigation.BusEventOpenChat;
import com.galbeto.sdk.events.navigation.BusEventOpenFavorites;
import com.galbeto.sdk.events.navigation.BusEventOpenSearch;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.NavigationButton;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.data.Profile;

/**
 * Bottom navigation with Search, Chat, Activities and Favorites buttons. A tap posts the open
 * event that MainActivity handles. Chat counts unread mail and Activities unread activities; both
 * refresh on resume and whenever the current user's info arrives.
 */
public class BottomMenuNavigation extends BaseBottomMenuFragment {

    private static final int BACKGROUND_COLOR = Color.rgb(0x26, 0x32, 0x38);

    protected NavigationButton buttonSearch;
    protected NavigationButton buttonChat;
    protected NavigationButton buttonActivities;
    protected NavigationButton buttonFavorites;

    /**
     * Filled on the first getMenuViews call from the button fields as they are at that moment, and
     * never cleared afterwards.
     */
    private final List<View> menuItems = new ArrayList<View>(4);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = createMenuLayout(context);
        buttonSearch = addButton(root, android.R.drawable.ic_menu_search, getString(R.string.side_navigation_home));
        buttonChat = addButton(root, android.R.drawable.sym_action_chat, getString(R.string.side_navigation_communications));
        buttonActivities = addButton(root, android.R.drawable.ic_menu_recent_history, getString(R.string.side_navigation_activities));
        buttonFavorites = addButton(root, android.R.drawable.btn_star_big_on, getString(R.string.navigation_favorites));
        return root;
    }

    @Override
    protected void initUI() {
        // All four buttons share one listener, which tells them apart by reference.
        buttonSearch.setOnClickListener(openListener);
        buttonChat.setOnClickListener(openListener);
        buttonActivities.setOnClickListener(openListener);
        buttonFavorites.setOnClickListener(openListener);
    }

    @Override
    protected List<View> getMenuViews() {
        if (menuItems.isEmpty()) {
            menuItems.add(buttonSearch);
            menuItems.add(buttonChat);
            menuItems.add(buttonActivities);
            menuItems.add(buttonFavorites);
        }
        return menuItems;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits the events to the resumed period.
        eventBus.register(this, BusEventCurrentUserInfoReceived.class);
        updateCounters();
    }

    @Override
    public void onPause() {
        super.onPause();
        eventBus.unregister(this, BusEventCurrentUserInfoReceived.class);
    }

    public void onEvent(BusEventCurrentUserInfoReceived event) {
        if (getActivity() != null) {
            // Counter changes touch views, so they run on the UI thread. isResumed is checked
            // again there because the fragment may pause between posting the runnable and running
            // it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isResumed()) {
                        updateCounters();
                    }
                }
            });
        }
    }

    /**
     * Does nothing before the buttons are set up or without a current user. Without activity
     * counters in the vCard the chat count stays as it is.
     */
    public void updateCounters() {
        User currentUser = application.getUserManager().getCurrentUser();
        // A null buttonChat means onCreateView has not run yet.
        if (buttonChat == null || !isResumed() || currentUser == null || currentUser.getVCard() == null) {
            return;
        }
        Profile.ActivityCounters counters = currentUser.getVCard().getActivityCounters();
        // Without counters, the chat badge keeps its previous value while the activities badge
        // still updates from the notification manager.
        if (counters != null) {
            setChatCounter(counters.mail);
        }
        setActivitiesCounter(application.getNotificationManager().getUnreadActivities().size());
    }

    protected void setChatCounter(int count) {
        buttonChat.setCount(count);
    }

    protected void setActivitiesCounter(int count) {
        buttonActivities.setCount(count);
    }

    /**
     * A field initializer, so the listener exists before initUI wires it to the buttons.
     */
    private final View.OnClickListener openListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == buttonSearch) {
                eventBus.post(BusEventOpenSearch.getInstance());
            } else if (v == buttonChat) {
                eventBus.post(BusEventOpenChat.getInstance());
            } else if (v == buttonActivities) {
                eventBus.post(BusEventOpenActivities.getInstance());
            } else if (v == buttonFavorites) {
                eventBus.post(BusEventOpenFavorites.getInstance());
            }
        }
    };

    /**
     * The bottom menus have no layout file; their row of buttons is built here.
     */
    static LinearLayout createMenuLayout(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundColor(BACKGROUND_COLOR);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * A NavigationButton made in code is not inflated from XML, so it binds its views here.
     */
    static NavigationButton addButton(LinearLayout root, final int iconResId, final String title) {
        // An anonymous subclass whose instance initializer runs after NavigationButton's
        // constructor. It sets the icon and label fields and then calls initUI to build the
        // button's views from them.
        NavigationButton button = new NavigationButton(root.getContext()) {
            {
                iconId = iconResId;
                label = title;
                initUI();
            }
        };
        // Width 0 with weight 1 splits the row evenly: four buttons get a quarter each, three get
        // a third.
        root.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }
}
