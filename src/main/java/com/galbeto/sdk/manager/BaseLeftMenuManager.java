/*
 * Builds and drives the app's left navigation drawer: subclasses list the menu types in
 * initMenuItems and build the views and SlideMenuItem list in initLeftMenuItems, while this class
 * maps types to titles, icons, tracking labels and fragments. A press only records the new
 * selection and posts a close-menu event; the fragment switch happens later, when the drawer-state
 * event reports the start drawer closed and onLeftMenuClosed sees that the selection changed. The
 * feedback item is added or removed as payment-zone events arrive, and counters are pushed to the
 * action bar through a sticky bus event. selectedItemType and prevSelectedItemType are the shared
 * state linking presses, fragment changes and drawer closing.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventCloseSideMenu;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.BusEventMainPhotoChanged;
import com.galbeto.sdk.events.BusEventPaymentZonesReceived;
import com.galbeto.sdk.events.BusEventResetCurrentFragment;
import com.galbeto.sdk.events.BusEventSetActionBarCounter;
import com.galbeto.sdk.events.BusEventSideMenuStateChanged;
import com.galbeto.sdk.model.GATracking.Action;
import com.galbeto.sdk.model.GATracking.Category;
import com.galbeto.sdk.model.GATracking.Label;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.SlideMenuItem;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.ui.fragment.ActivitiesFragment;
import com.galbeto.sdk.ui.fragment.CommunicationsFragment;
import com.galbeto.sdk.ui.fragment.ContactUsFragment;
import com.galbeto.sdk.ui.fragment.FavoritesFragment;
import com.galbeto.sdk.ui.fragment.LikeOrNotFragment;
import com.galbeto.sdk.ui.fragment.MatchesFragment;
import com.galbeto.sdk.ui.fragment.NearMeFragment;
import com.galbeto.sdk.ui.fragment.OwnProfileFragment;
import com.galbeto.sdk.ui.fragment.PinBoardFragment;
import com.galbeto.sdk.ui.fragment.SearchFragmentMain;
import com.galbeto.sdk.ui.fragment.child.SettingsListFragment;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.data.Profile;

public abstract class BaseLeftMenuManager {

    /**
     * Each type carries the simple class name of the fragment it opens, and that name is what
     * matches shown fragments to menu items; WHO_LIKED_ME and SEARCH_PARAMS carry none, so
     * toString returns null and getName throws for them.
     */
    public enum LeftMenuItemType {
        NOT_PRESENT_IN_MENU("not_present_in_menu"),
        HEADER("header"),
        SEARCH(SearchFragmentMain.class.getSimpleName()),
        NEAR_ME(NearMeFragment.class.getSimpleName()),
        PINBOARD(PinBoardFragment.class.getSimpleName()),
        COMMUNICATIONS(CommunicationsFragment.class.getSimpleName()),
        ACTIVITIES(ActivitiesFragment.class.getSimpleName()),
        FAVORITES(FavoritesFragment.class.getSimpleName()),
        FEEDBACK(ContactUsFragment.class.getSimpleName()),
        PROFILE(OwnProfileFragment.class.getSimpleName()),
        SETTINGS(SettingsListFragment.class.getSimpleName()),
        MATCHES(MatchesFragment.class.getSimpleName()),
        LIKE_OR_NOT(LikeOrNotFragment.class.getSimpleName()),
        WHO_LIKED_ME,
        SEARCH_PARAMS,
        BANNER("payment_banner");

        private String name;

        LeftMenuItemType() {
        }

        LeftMenuItemType(String className) {
            this.name = className;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Throws IllegalStateException for the types built with the no-argument constructor, so
         * any item whose name is compared must have a type with a name.
         */
        public String getName() {
            if (name == null) {
                throw new IllegalStateException("You have to set className of fragment via setName()");
            }
            return name;
        }

    }

    protected DatingApplication application;
    protected View headerView;

    /**
     * Ordered types filled by the subclass in initMenuItems; onLeftMenuItemPressed indexes this
     * list by position and hasHeaderItem searches it.
     */
    protected List<LeftMenuItemType> menuItemsTypeList = new ArrayList<LeftMenuItemType>();
    /**
     * The items actually shown, searched by type and fragment name and changed at runtime when the
     * feedback item is added or removed.
     */
    protected List<SlideMenuItem> leftMenuItems = new ArrayList<SlideMenuItem>();

    protected TrackingManager trackingManager;
    protected FragmentMediator fragmentMediator;
    /**
     * Updated by presses and fragment changes; set to NOT_PRESENT_IN_MENU when the current
     * fragment has no menu entry.
     */
    protected LeftMenuItemType selectedItemType;
    /**
     * Snapshot of selectedItemType taken just before each change, so onLeftMenuClosed can tell
     * whether the selection actually moved.
     */
    protected LeftMenuItemType prevSelectedItemType;
    private boolean isMainMenuVisible;

    protected final int MAX_COUNT = 99;

    /**
     * initManagers must run first because initMenuItems may use the tracking manager or fragment
     * mediator; both run inside this constructor, so a subclass's initMenuItems executes before
     * that subclass's own field initializers.
     */
    protected BaseLeftMenuManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
        initManagers();
        initMenuItems(menuItemsTypeList);
    }

    protected void initManagers() {
        trackingManager = application.getTrackingManager();
        fragmentMediator = application.getFragmentMediator();
        // Only these three events are registered here; BusEventCurrentUserInfoReceived is
        // registered separately through registerCurrentUserInfoReceived.
        application.getEventBus().register(this, BusEventSideMenuStateChanged.class, BusEventMainPhotoChanged.class,
                BusEventPaymentZonesReceived.class);
    }

    protected abstract void initMenuItems(List<LeftMenuItemType> menuItemTypes);

    protected abstract void initLeftMenuItems(View leftMenuView);

    /**
     * Returns null for HEADER, NOT_PRESENT_IN_MENU, WHO_LIKED_ME and SEARCH_PARAMS, so callers
     * that add the result must only pass types listed with a title and icon. BANNER gets no title
     * and icon id 0.
     */
    protected SlideMenuItem createMenuItem(LeftMenuItemType itemType) {
        SlideMenuItem result = null;
        switch (itemType) {
            case SEARCH:
                result = createMenuItem(itemType, R.string.side_navigation_home,
                        R.drawable.side_menu_home_selector);
                break;
            case NEAR_ME:
                result = createMenuItem(itemType, R.string.side_navigation_near_me,
                        R.drawable.side_menu_near_me_selector);
                break;

            case PINBOARD:
                result = createMenuItem(itemType, R.string.side_navigation_pinboard,
                        R.drawable.side_menu_pinboard_selector);
                break;

            case COMMUNICATIONS:
                result = createMenuItem(itemType, R.string.side_navigation_communications,
                        R.drawable.side_menu_chat_selector);
                break;

            case ACTIVITIES:
                result = createMenuItem(itemType, R.string.side_navigation_activities,
                        R.drawable.side_menu_activities_selector);
                break;

            case FAVORITES:
                result = createMenuItem(itemType, R.string.navigation_favorites,
                        R.drawable.side_menu_favorites_selector);
                break;

            case FEEDBACK:
                result = createMenuItem(itemType, R.string.side_navigation_feedback,
                        R.drawable.side_menu_feedback_selector);
                break;

            case PROFILE:
                result = createMenuItem(itemType, R.string.side_navigation_profile,
                        R.drawable.side_menu_profile_selector);
                break;

            case SETTINGS:
                result = createMenuItem(itemType, R.string.side_navigation_settings,
                        R.drawable.side_menu_settings_selector);
                break;

            case MATCHES:
                result = createMenuItem(itemType, R.string.side_navigation_matches,
                        R.drawable.side_menu_matches_selector);
                break;

            case LIKE_OR_NOT:
                result = createMenuItem(itemType, R.string.side_navigation_like_or_not,
                        R.drawable.side_menu_like_or_not_selector);
                break;

            case WHO_LIKED_ME:
            case SEARCH_PARAMS:
                break;
            case BANNER:
                result = new SlideMenuItem(itemType, null, 0);
            default:
                break;
        }

        return result;
    }

    /**
     * Logs a left-menu click with a label for the type and asks the fragment mediator to open the
     * matching screen. HEADER opens the own profile exactly like PROFILE, and types with no case
     * here do nothing.
     */
    public void showFragmentByType(LeftMenuItemType itemType) {
        switch (itemType) {
            case SEARCH:
                trackingManager.trackEvent(Category.LEFT_MENU, Action.CLICK, Label.HOME);
                fragmentMediator.showSearch();
                break;
            case NEAR_ME:
                trackingManager.trackEvent(Category.LEFT_MENU, Action.CLICK, Label.NEAR_ME);
                fragmentMediator.showNearMe();
                break;
            case PINBOARD:
                trackingManager.trackEvent(Category.LEFT_MENU, Action.CLICK, Label.PINBOARD);
                fragmentMediator.showPinBoard();
                break;
            case COMMUNICATIONS:
                trackingManager.trackEvent(Category.LEFT_MENU, Action.CLICK, Label.COMMUNICATIONS);
                fragmentMediator.showChatRooms();
                break;
            case ACTIVITIES:
                trackingManager.trackEvent(Category.LEFT_MENU, Action.CLICK, Label.ACTIVITY);
                fragmentMediator.showActivity();
                break;
            case FAVORITES:
                trackingManager.trackEvent(Category.LEFT_MENU, Action.CLICK, Label.FRIENDS);
                fragmentMediator.showFavorites();
                break;
            case FEEDBACK:
                trackingManager.trackEvent(Category.LEFT_MENU, Action.CLICK, Label.FEEDBACK);
                fragmentMediator.showContactUs();
                break;
            case PROFILE:
                trackingManager.trackEvent(Category.LEFT_MENU, Action.CLICK, Label.SELF_PROFILE);
                fragmentMediator.showOwnProfile();
                break;
            case SETTINGS:
                trackingManager.trackEvent(Category.LEFT_MENU, Action.CLICK, Label.SETTINGS);
                fragmentMediator.showSettings();
                break;
            case MATCHES:
                trackingManager.trackEvent(Category.LEFT_MENU, Action.CLICK, Label.MATCHES);
                fragmentMediator.showMatches();
                break;
            case LIKE_OR_NOT:
                trackingManager.trackEvent(Category.LEFT_MENU, Action.CLICK, Label.LIKE_OR_NOT);
                fragmentMediator.showLikeOrNot();
                break;
            case WHO_LIKED_ME:
            case SEARCH_PARAMS:
                break;
            case HEADER:
                trackingManager.trackEvent(Category.LEFT_MENU, Action.CLICK, Label.SELF_PROFILE);
                fragmentMediator.showOwnProfile();
                break;

        }
    }

    /**
     * Resolves the title string from the application's resources at creation time.
     */
    protected SlideMenuItem createMenuItem(LeftMenuItemType itemType, int stringResId, int drawableResId) {
        return new SlideMenuItem(itemType, application.getString(stringResId),
                drawableResId);
    }

    protected void onEvent(BusEventPaymentZonesReceived event) {
        checkFeedItemVisibility();

    }

    /**
     * When feedback is allowed it is inserted before a trailing banner so the banner stays last,
     * for example [SEARCH, PROFILE, BANNER] at size 3 becomes [SEARCH, PROFILE, FEEDBACK, BANNER]
     * by inserting at index 2. Otherwise it is appended. leftMenuItems must be non-empty in that
     * branch because the last element is read.
     */
    protected void checkFeedItemVisibility() {
        if (isFeedbackItemAvailable()) {
            if (leftMenuItems.get(leftMenuItems.size() - 1).getType().equals(LeftMenuItemType.BANNER))
                tryAddMenuItemAt(LeftMenuItemType.FEEDBACK, leftMenuItems.size() - 1);
            else
                tryAddMenuItem(LeftMenuItemType.FEEDBACK);
        } else {
            removeMenuItem(LeftMenuItemType.FEEDBACK);
        }

    }

    /**
     * Feedback is shown to paid users and to female users; the current user must be set when this
     * runs.
     */
    protected boolean isFeedbackItemAvailable() {
        User currentUser = application.getUserManager().getCurrentUser();
        return currentUser.getVCard().isPaid()
                || currentUser.getVCard().getGender() == Gender.FEMALE;
    }

    /**
     * Matches the fragment's simple class name to each item's type name ignoring case and returns
     * the first hit, or null when the fragment has no entry.
     */
    public SlideMenuItem getNavigationItem(Fragment fragment) {
        String simpleFragmentClassName = fragment.getClass().getSimpleName();
        for (SlideMenuItem item : leftMenuItems) {
            if (simpleFragmentClassName.equalsIgnoreCase(item.getType().getName().toString())) {
                return item;
            }
        }

        return null;
    }

    public abstract void clearSelection();

    /**
     * Called when a fragment is shown: the selection follows the fragment, and fragments with no
     * menu entry clear the highlight and record NOT_PRESENT_IN_MENU so a later press on any item
     * counts as a change.
     */
    public void selectMenuItem(Fragment fragment) {
        updatePreviousSelectedItemType();
        SlideMenuItem navigationItem = getNavigationItem(fragment);
        if (navigationItem != null) {
            selectedItemType = navigationItem.getType();

            int menuPosition = getMenuPositionByFragment(fragment);
            setLeftMenuItemChecked(menuPosition);
        } else {
            clearSelection();
            selectedItemType = LeftMenuItemType.NOT_PRESENT_IN_MENU;
        }
    }

    abstract protected void setLeftMenuItemChecked(int menuPosition);

    /**
     * Adds nothing and sends no notification when an item of that type is already present, so
     * repeated payment-zone events never duplicate the entry.
     */
    private void tryAddMenuItem(LeftMenuItemType itemType) {
        SlideMenuItem targetItem = getItemByType(itemType);
        if (targetItem == null) {
            leftMenuItems.add(createMenuItem(itemType));
            notifyDataSetChanged();
        }
    }

    private void tryAddMenuItemAt(LeftMenuItemType itemType, int index) {
        SlideMenuItem targetItem = getItemByType(itemType);
        if (targetItem == null) {
            leftMenuItems.add(index, createMenuItem(itemType));
            notifyDataSetChanged();
        }
    }

    /**
     * Notifies the adapter even when no item was removed.
     */
    private void removeMenuItem(LeftMenuItemType itemType) {
        SlideMenuItem targetItem = getItemByType(itemType);
        if (targetItem != null) {
            leftMenuItems.remove(targetItem);
        }
        notifyDataSetChanged();
    }

    /**
     * Same lookup as getNavigationItem but with a case-sensitive comparison; returns -1 when
     * nothing matches.
     */
    public int getMenuPositionByFragment(Fragment fragment) {
        String simpleFragmentClassName = fragment.getClass().getSimpleName();
        int menuPosition = -1;
        for (int i = 0; i < leftMenuItems.size(); i++) {
            SlideMenuItem slideMenuItem = leftMenuItems.get(i);
            if (slideMenuItem.getType().getName().equals(simpleFragmentClassName)) {
                menuPosition = i;
                break;
            }
        }
        return menuPosition;
    }

    protected SlideMenuItem getItemByType(LeftMenuItemType itemType) {
        for (SlideMenuItem sMenuItem : leftMenuItems) {
            if (itemType.equals(sMenuItem.getType())) {
                return sMenuItem;
            }
        }
        return null;
    }

    abstract protected void notifyDataSetChanged();

    /**
     * Opens the fragment only when a previous selection exists and differs from the current one.
     * For example, pressing ACTIVITIES while SEARCH is selected leaves prev SEARCH and selected
     * ACTIVITIES, so closing the drawer opens Activities; right after initLeftMenu prev is null
     * and nothing opens.
     */
    protected void onLeftMenuClosed() {
        if (selectedItemType != null && prevSelectedItemType != selectedItemType
                && prevSelectedItemType != null) {
            showFragmentByType(selectedItemType);
        }
    }

    /**
     * Position indexes menuItemsTypeList, not leftMenuItems. Pressing the already selected item
     * posts a reset event for the current fragment instead of changing selection; either way the
     * drawer is asked to close and navigation waits for onLeftMenuClosed.
     */
    protected void onLeftMenuItemPressed(int position) {
        LeftMenuItemType leftMenuItemType = menuItemsTypeList.get(position);
        updatePreviousSelectedItemType();
        if (selectedItemType == leftMenuItemType) {
            processRepeatedMenuItemSelection();
            closeLeftMenu();
        } else {
            selectedItemType = leftMenuItemType;
            setLeftMenuItemChecked(position);
            closeLeftMenu();
        }
    }

    protected void processRepeatedMenuItemSelection() {
        application.getEventBus().post(new BusEventResetCurrentFragment());
    }

    /**
     * Sets the communications counter from the mail count and the activities counter from the
     * number of unread activities, then posts their capped sum as a sticky action-bar event. For
     * example 80 mails and 30 unread activities give 110, posted as 99; when the profile has no
     * activity counters only activities are summed.
     */
    protected void updateCounters() {
        User currentUser = application.getUserManager().getCurrentUser();
        if (currentUser != null) {
            Profile.ActivityCounters activityCounters = currentUser.getVCard().getActivityCounters();
            int total = 0;
            if (activityCounters != null) {
                getItemByType(LeftMenuItemType.COMMUNICATIONS).setCounter(activityCounters.mail);
                total += activityCounters.mail;
            }
            int activitiesCounter = application.getNotificationManager().getUnreadActivities().size();
            getItemByType(LeftMenuItemType.ACTIVITIES).setCounter(activitiesCounter);
            total += activitiesCounter;
            application.getEventBus().postSticky(
                    new BusEventSetActionBarCounter(getMaxCounter(total)));
            notifyDataSetChanged();
        }
    }

    /**
     * Caps at 99, so 120 becomes 99 and 42 stays 42.
     */
    protected int getMaxCounter(int requestedCount) {
        return requestedCount > 99 ? 99 : requestedCount;
    }


    private void closeLeftMenu() {
        application.getEventBus().post(new BusEventCloseSideMenu());
    }

    protected boolean hasHeaderItem() {
        return menuItemsTypeList.contains(LeftMenuItemType.HEADER);
    }

    public boolean isMainMenuVisible() {
        return isMainMenuVisible;
    }

    public void setMainMenuVisible(boolean isMainMenuVisible) {
        this.isMainMenuVisible = isMainMenuVisible;
    }

    /**
     * Reacts only to drawers with START gravity, so events from a drawer on the other side are
     * ignored. The view's layout params must be DrawerLayout.LayoutParams. On close,
     * onLeftMenuClosed runs before the visibility flag is cleared.
     */
    public void onEvent(BusEventSideMenuStateChanged event) {
        View view = event.getSideView();
        if (view == null) {
            return;
        }

        int gravity = ((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity;
        if (gravity == Gravity.START) {
            if (!event.hasOpenedMenu()) {
                onLeftMenuClosed();
            }
            setMainMenuVisible(event.hasOpenedMenu());
        }
    }

    /**
     * Resets prev so the first drawer close after building the menu does not navigate. If a
     * payment-zones event was already posted sticky, feedback visibility is applied now to the
     * freshly built items.
     */
    public final void initLeftMenu(View view) {
        prevSelectedItemType = null;
        initLeftMenuItems(view);
        BusEventPaymentZonesReceived event = application.getEventBus().getStickyEvent(
                BusEventPaymentZonesReceived.class);
        if (event != null) {
            checkFeedItemVisibility();
        }
    }

    protected void registerCurrentUserInfoReceived() {
        // Unregisters before registering, so each call starts with no existing registration of
        // this manager for the event.
        application.getEventBus().unregister(this, BusEventCurrentUserInfoReceived.class);
        application.getEventBus().register(this, BusEventCurrentUserInfoReceived.class);
    }

    /**
     * Does nothing unless a subclass overrides countersPresent to return true.
     */
    public void onEvent(BusEventCurrentUserInfoReceived event) {
        if (countersPresent()) {
            refreshCounters();
        }
    }

    protected boolean countersPresent() {
        return false;
    }

    public abstract void refreshCounters();

    private void updatePreviousSelectedItemType() {
        prevSelectedItemType = selectedItemType;
    }
}
