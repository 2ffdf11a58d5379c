/*
 * Hosts the main screen: a drawer layout with a left side menu, an action bar with animated
 * titles, and a content area whose fragments are switched through the application's
 * FragmentMediator. onCreate wires managers, picks the first screen and builds the drawer; onStart
 * and onStop register and remove event-bus handlers and fragment and back-stack listeners, which
 * keep the menu selection, titles, drawer lock and dialogs in step with the rest of the app. Push
 * and in-app notification intents are turned into one pending Runnable that runs only once the
 * activity is resumed and the session is alive. The current content fragment's class decides
 * whether a top margin the height of the action bar is kept or the content slides under a
 * translucent bar.
 */
package com.galbeto.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeActionBarVisibility;
import com.galbeto.sdk.events.BusEventCloseSideMenu;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.BusEventDialogRateAppDismissed;
import com.galbeto.sdk.events.BusEventFacebookPhotoUploaded;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.events.BusEventMainPhotoChanged;
import com.galbeto.sdk.events.BusEventOpenNotification;
import com.galbeto.sdk.events.BusEventSetCurrentContentTitle;
import com.galbeto.sdk.events.BusEventShowNotification;
import com.galbeto.sdk.events.BusEventSideMenuStateChanged;
import com.galbeto.sdk.events.BusEventSmsChatPaymentSuccess;
import com.galbeto.sdk.events.BusEventUpdateActionBarTitle;
import com.galbeto.sdk.events.BusEventUserPhotoDeleted;
import com.galbeto.sdk.events.navigation.BusEventOpenActivities;
import com.galbeto.sdk.events.navigation.BusEventOpenChat;
import com.galbeto.sdk.events.navigation.BusEventOpenFavorites;
import com.galbeto.sdk.events.navigation.BusEventOpenSearch;
import com.galbeto.sdk.gcm.BasePushMessage;
import com.galbeto.sdk.manager.AnimationManager;
import com.galbeto.sdk.manager.BaseLeftMenuManager;
import com.galbeto.sdk.manager.ListLeftMenuManager;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.manager.PreferenceManager;
import com.galbeto.sdk.manager.PushMessageManager;
import com.galbeto.sdk.manager.TrackingManager;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.ui.animation.ActionBarContainer;
import com.galbeto.sdk.ui.dialog.ReviewDialog;
import com.galbeto.sdk.ui.fragment.BaseBottomMenuFragment;
import com.galbeto.sdk.ui.fragment.BaseContentFragment;
import com.galbeto.sdk.ui.fragment.BaseFragment;
import com.galbeto.sdk.ui.fragment.LikeOrNotFragment;
import com.galbeto.sdk.ui.fragment.OwnPhotosPagerFragment;
import com.galbeto.sdk.ui.fragment.PaymentFragmentWeb;
import com.galbeto.sdk.ui.fragment.UserPhotoPagerFragment;
import com.galbeto.sdk.ui.widget.UserRoundedPhoto;
import com.galbeto.sdk.util.Debug;
import com.galbeto.sdk.util.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    protected PreferenceManager preferenceManager;
    protected TrackingManager analyticsManager;
    protected NetworkManager networkManager;
    protected BaseLeftMenuManager mainMenuManager;
    protected DrawerLayout drawerLayout;
    protected FragmentMediator fragmentMediator;

    protected ActionBarDrawerToggle drawerToggle;
    /**
     * Set from outside through setCurrentContentFragment, or found again by its saved tag after
     * re-creation; drives menu selection, titles and back handling.
     */
    private BaseContentFragment currentContentFragment;
    private BaseBottomMenuFragment currentBottomFragment;
    private UserManager userManager;

    /**
     * Set just before the default back handling runs; nothing in this class reads it.
     */
    private boolean isBackPressed;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initManagers must run before anything below, because the dialog, menu and network checks
        // read the fields it fills.
        setContentView(R.layout.activity_main);
        initManagers();
        fragmentMediator = application.getFragmentMediator();
        fragmentMediator.init(this);
        application.getNotificationViewManager().setCurrentActivity(this);

        // After re-creation the fragment manager already holds the restored fragments, so only the
        // reference to the current one is looked up again and no new first screen is shown.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_CURRENT_CONTENT_FRAGMENT_TAG)) {
                String tag = savedInstanceState.getString(EXTRA_CURRENT_CONTENT_FRAGMENT_TAG);
                currentContentFragment = (BaseContentFragment) getSupportFragmentManager().findFragmentByTag(tag);
            }
            needToTryToShowOneClickDialog = savedInstanceState.getBoolean(NEED_TO_TRY_TO_SHOW_ONE_CLICK_DIALOG);
        } else if (currentContentFragment == null) {
            showFirstFragment();
        }

        // The side menu is built only for a logged-in user; otherwise it stays null until a
        // BusEventLogin arrives.
        if (leftMenuDrawer == null && application.getNetworkManager().isLoggedIn()) {
            initLeftMenu();
        }

        initNavigationDrawer();
        initProgressView();
        initTranslucentActionBar();

        // Start-up dialogs appear only on a fresh start, so a rotation does not show them twice.
        if (savedInstanceState == null) {
            showInitialDialog();
        }
    }

    /**
     * True when the launching intent carries a push ("type") or in-app ("notification_action")
     * extra; lets a notification tap go past the login redirect in showFirstFragment.
     */
    private boolean hasNotificaionEvent() {
        Intent intent = getIntent();
        return intent != null
                && intent.getExtras() != null
                && (intent.getExtras().containsKey("notification_action") || intent.getExtras().containsKey("type"));
    }

    private void showAddPhoneDialog() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("sms_chat_add_phone")) {
            analyticsManager.trackEvent(GATracking.Category.PAYMENT, GATracking.Action.OPEN, GATracking.Label.ADD_PHONE_DIALOG);
            getDialogHelper().showAddPhoneDialog();
        }
    }

    /**
     * Not logged in and no notification extras opens the auth screen; logged in, or a notification
     * tap while logged out, opens search.
     */
    protected void showFirstFragment() {
        if (!application.getNetworkManager().isLoggedIn() && !hasNotificaionEvent()) {
            fragmentMediator.showAuthActivity();
        } else {
            fragmentMediator.showSearch();
        }
    }

    /**
     * Shows at most one dialog, by priority: info confirmation, then rate-the-app, then add-phone,
     * and nothing if one of those is already on screen.
     */
    protected void showInitialDialog() {
        if (!isInitialDialogShown()) {
            // A new registration becomes a one-time "confirm info" flag here, so the confirm
            // dialog keeps coming back until another part of the app clears that flag.
            if (preferenceManager.isNewRegistration()) {
                preferenceManager.setUserInfoNeedToConfirm(true);
                preferenceManager.setIsNewRegistration(false);
            }

            if (preferenceManager.isUserInfoNeedToConfirm()) {
                User user = application.getUserManager().getCurrentUser();
                getDialogHelper().showInfoConfirmDialog(user);
            } else if (application.getRateTheAppPopupManager().needToShowAfterLogin()) {
                getDialogHelper().showReviewDialog(ReviewDialog.FromType.LOGIN);
            } else if (!getDialogHelper().isDialogShowing("ReviewDialog") && application.getResources().getBoolean(R.bool.sms_chats_enable)) {
                showAddPhoneDialog();
            }
        }
    }

    /**
     * Names match the dialog tags used by the dialog helper; any one showing counts as the initial
     * dialog already shown.
     */
    private boolean isInitialDialogShown() {
        return getDialogHelper().isDialogShowing("ReviewDialog")
                || getDialogHelper().isDialogShowing("dialog_info_confirm")
                || getDialogHelper().isDialogShowing("AddPhoneDialog");
    }

    protected void initManagers() {
        preferenceManager = application.getPreferenceManager();
        userManager = application.getUserManager();
        mainMenuManager = application.getLeftMenuManager();
        networkManager = application.getNetworkManager();
        analyticsManager = application.getTrackingManager();
        animationManager = application.getAnimationManager();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (drawerLayout.isDrawerVisible(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Replaces the stock bar content with a custom view; its menu button opens and closes the
        // left drawer, and its container is handed to the animation manager for title changes.
        actionBar.setCustomView(R.layout.action_bar_custom_view);
        actionBarRoot = (ViewGroup) actionBar.getCustomView().findViewById(R.id.action_bar_container);
        homeButton = actionBar.getCustomView().findViewById(R.id.menu_button);
        homeButton.setOnClickListener(getMenuClickListener());

        application.getAnimationManager().initActivity(actionBarRoot, this);
    }

    /**
     * Entries are simple class names compared in setCurrentContentFragment; these screens draw
     * under the action bar with no top margin.
     */
    protected void initTranslucentActionBar() {
        translucentActionBarFragments.add(OwnPhotosPagerFragment.class.getSimpleName());
        translucentActionBarFragments.add(UserPhotoPagerFragment.class.getSimpleName());
        translucentActionBarFragments.add(LikeOrNotFragment.class.getSimpleName());
        translucentActionBarFragments.add(PaymentFragmentWeb.class.getSimpleName());
    }

    /**
     * Skips names already in the list, so calling it twice does not add the same class again.
     */
    public void addTranslucentActioBarToFragment(Class classToAdd) {
        String className = classToAdd.getSimpleName();
        if (!translucentActionBarFragments.contains(className))
            translucentActionBarFragments.add(className);
    }

    /**
     * The menu is rebuilt when the screen is visible or was never built; in either case the drawer
     * is unlocked so it can be swiped open.
     */
    public void onEvent(BusEventLogin event) {
        if (isActivityResumed() || leftMenuDrawer == null) {
            initLeftMenu();
            mainMenuManager.selectMenuItem(getCurrentContentFragment());
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
    }

    /**
     * Locks the drawer closed so it cannot be swiped open while logged out.
     */
    public void onEvent(BusEventLogout event) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
    }

    /**
     * A "type" extra means a push message; its payload is a BasePushMessage serializable in "data"
     * that handles itself and is then tracked. The work is stored as the pending Runnable and the
     * intent is cleared so onResume does not run it again.
     */
    public void tryProcessPushIntent(final Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("type")) {
                // Handled once the activity is resumed and the session is alive
                pendingNotificationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PushMessageManager pushMessageManager = application.getPushMessageManager();

                        String actionType = intent.getExtras().getString("type");
                        if (actionType != null) {
                            // A "type" with no "data" payload is only logged.
                            BasePushMessage pushMessage = (BasePushMessage) intent.getSerializableExtra("data");
                            if (pushMessage == null) {
                                Log.d(TAG, "\nCouldn't find handler for action: " + actionType);
                            } else {
                                pushMessage.handle(application, intent);
                                pushMessageManager.trackAction(intent);
                            }
                        }
                    }
                };
                tryShowPendingNotification();
                setIntent(null);
            }
        }

        // Always checked as well, so an intent with both push and in-app extras ends with the
        // in-app action as the one kept pending; only one pending action is held, and a later one
        // replaces an earlier one that has not run.
        tryProcessInAppNotification(intent);
    }

    /**
     * Maps "notification_action" values to screens: like, wink, visitor and photo-uploaded open
     * the sender's profile, mail opens a chat with the sender or the chat list, activities opens
     * the activity feed.
     */
    public void tryProcessInAppNotification(final Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("notification_action")) {
                pendingNotificationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String action = intent.getStringExtra("notification_action");
                        if (action.equals("action_like")) {
                            User sender = intent.getParcelableExtra(User.class.getName());
                            Debug.logD(TAG, sender.toString());
                            application.getFragmentMediator().showUserProfile(sender);
                        } else if (action.equals("action_mail")) {
                            MailMessage mail = intent.getParcelableExtra(MailMessage.class.getName());

                            if (mail == null) {
                                application.getFragmentMediator().showPrivateChats();
                            } else {
                                User sender = mail.getSender();
                                application.getFragmentMediator().communicateWithUser(sender);
                            }
                        } else if (action.equals("action_wink")) {
                            User sender = intent.getParcelableExtra(User.class.getName());
                            application.getFragmentMediator().showUserProfile(sender);
                        } else if (action.equals("action_visitor")) {
                            User sender = intent.getParcelableExtra(User.class.getName());
                            application.getFragmentMediator().showUserProfile(sender);
                        } else if (action.equals("action_activities")) {
                            application.getFragmentMediator().showActivity();
                        } else if (action.equals("action_ask_for_photo")) {
                            User sender = intent.getParcelableExtra(User.class.getName());
                            User currentUser = application.getUserManager().getCurrentUser();

                            // A current user with no photos is sent to photo upload instead of the
                            // asker's profile.
                            if (currentUser.getVCard().getPhotoCount() != 0) {
                                application.getFragmentMediator().showUserProfile(sender);
                            } else {
                                application.getFragmentMediator().showPhotoUpload();
                            }
                        }else if (action.equals("action_ask_for_photo_uploaded")){
                            User sender = intent.getParcelableExtra(User.class.getName());
                            application.getFragmentMediator().showUserProfile(sender);
                        }
                    }
                };
                tryShowPendingNotification();
                setIntent(null);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with setHaveUI(false) in onStop, so the flag is true only while this screen is in
        // the foreground.
        application.setHaveUI(true);
        if (currentContentFragment != null) {
            mainMenuManager.selectMenuItem(currentContentFragment);
        }

        // getIntent may be null here after a notification intent was already handled and cleared.
        Intent intent = getIntent();
        if (intent != null) {
            tryProcessInAppNotification(intent);
        }

        // Also runs an action left pending earlier because the activity was paused or the session
        // was not alive then.
        tryShowPendingNotification();
    }

    /**
     * All three conditions must hold; if any fails the Runnable stays stored and the next call,
     * from onResume or a new intent, tries again. It is cleared after running, so it runs once.
     */
    private void tryShowPendingNotification() {
        if (isActivityResumed() && pendingNotificationRunnable != null && application.getNetworkManager().getPhoenixSession().isAlive()) {
            pendingNotificationRunnable.run();
            pendingNotificationRunnable = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the tag is saved; onCreate uses it to find the same fragment instance in the
        // fragment manager.
        if (currentContentFragment != null) {
            outState.putString(EXTRA_CURRENT_CONTENT_FRAGMENT_TAG, currentContentFragment.getTag());
        }

        // Keeps a pending one-click offer across re-creation, so a payment success just before
        // rotation still leads to the offer after the rate dialog closes.
        outState.putBoolean(NEED_TO_TRY_TO_SHOW_ONE_CLICK_DIALOG, needToTryToShowOneClickDialog);

        super.onSaveInstanceState(outState);
    }

    protected View.OnClickListener getMenuClickListener() {
        return menuClickListener;
    }

    public void hideActionBar() {
        actionBar.hide();
    }

    public void showActionBar() {
        actionBar.show();
    }

    /**
     * Must run before any drawer lock, open or close call, because it is where drawerLayout is
     * assigned; onCreate calls it after the first screen is chosen.
     */
    public void initNavigationDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_main_root);
        drawerLayout.setDrawerShadow(R.drawable.main_menu_shadow, Gravity.START);

        if (!application.getNetworkManager().isLoggedIn()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        }

        // The toggle forwards open and close callbacks to the overridable onDrawerLayout methods
        // below and draws the home icon state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, getHomeIconResourceId(), R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                onDrawerLayoutClosed(view);
            }

            @Override
            public void onDrawerOpened(View view) {
                onDrawerLayoutOpened(view);
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.setFocusableInTouchMode(false);
        // syncState is called again from onPostCreate, once the restored drawer state is known.
        syncDrawerToggle();
    }

    protected int getHomeIconResourceId() {
        return R.drawable.ic_main_menu;
    }

    /**
     * On close, the title goes back to the content fragment's own title and listeners are told the
     * menu state changed.
     */
    public void onDrawerLayoutClosed(View view) {
        setCurrentContentTitle();
        application.getEventBus().post(new BusEventSideMenuStateChanged(drawerLayout, view));
    }

    /**
     * Opening one drawer closes the other one. The close is posted to the view's queue so it runs
     * after the current open callback finishes instead of inside it.
     */
    public void onDrawerLayoutOpened(View view) {
        if (view.equals(getLeftDrawerView())) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }
            });
        } else {
            view.post(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
            });
        }
        // While a drawer is open the bar shows the app name instead of the fragment's title.
        setApplicationTitle();
        supportInvalidateOptionsMenu();

        application.getEventBus().post(new BusEventSideMenuStateChanged(drawerLayout, view));
    }

    protected void setApplicationTitle() {
        setActionBarTitle(getString(R.string.app_name));
    }

    /**
     * Options menu is invalidated even without a content fragment, so menu items follow the drawer
     * state.
     */
    protected void setCurrentContentTitle() {
        if (currentContentFragment != null) {
            refreshTitle();
        }
        supportInvalidateOptionsMenu();
    }

    protected View getLeftDrawerView() {
        return leftMenuDrawer;
    }

    /**
     * Does nothing without a content fragment, because the animated title view belongs to that
     * fragment.
     */
    public void setActionBarTitle(String title) {
        if (currentContentFragment != null) {
            ActionBarContainer container = new ActionBarContainer(currentContentFragment.getActionBarTitleView(), title);
            animationManager.changeActionBarTitle(container);
        }
    }

    /**
     * A fragment that is set but not yet added has no container to use, so no title change is
     * made.
     */
    private void refreshTitle() {
        ActionBarContainer container = null;
        if (currentContentFragment != null && currentContentFragment.isAdded()) {
            container = currentContentFragment.getActionBarContainer();

        }
        if (container != null) {
            animationManager.changeActionBarTitle(container);
        }
    }

    /**
     * Ignores taps while the side menu is not built, i.e. before login. Only the open action is
     * tracked.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getLeftDrawerView() != null) {

                boolean drawerOpen = drawerLayout.isDrawerOpen(getLeftDrawerView());
                if (drawerOpen) {
                    closeLeftMenu();
                } else {
                    openLeftMenu();
                    analyticsManager.trackEvent(GATracking.Category.ACTION_BAR, GATracking.Action.CLICK, GATracking.Label.MENU_OPEN);
                }
            }
        }
    };

    /**
     * Requires mainMenuManager to be a ListLeftMenuManager, otherwise the cast fails. Builds the
     * menu inside the drawer view, marks the item for the current screen and fills the header.
     */
    public void initLeftMenu() {
        leftMenuDrawer = getLeftMenuDrawer();
        ListLeftMenuManager leftMenuManager = (ListLeftMenuManager) mainMenuManager;
        leftMenuManager.initLeftMenu(getLeftMenuView());
        if (getCurrentContentFragment() != null) {
            leftMenuManager.selectMenuItem(getCurrentContentFragment());
        }
        initLeftMenuHeader();
    }

    protected View getLeftMenuDrawer() {
        return findViewById(R.id.left_menu_drawer);
    }

    protected View getLeftMenuView() {
        return leftMenuDrawer;
    }

    /**
     * The header photo exists only after initLeftMenuHeader ran with a built menu.
     */
    public void onEvent(BusEventMainPhotoChanged event) {
        if (userPhoto != null) {
            userPhoto.bindData(application.getUserManager().getCurrentUser());
        }
    }

    /**
     * Tracked as a swipe action even when reached from the menu button, which tracks its own click
     * event as well.
     */
    public void openLeftMenu() {
        drawerLayout.openDrawer(Gravity.LEFT);
        analyticsManager.trackEvent(GATracking.Category.LEFT_MENU, GATracking.Action.SWIPE, GATracking.Label.MENU_OPEN);
    }

    public void closeLeftMenu() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    protected void syncDrawerToggle() {
        drawerToggle.syncState();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        doOnPostCreate();
    }

    /**
     * Hook for subclasses that need more post-create work; the default only syncs the drawer icon.
     */
    protected void doOnPostCreate() {
        syncDrawerToggle();
    }

    /**
     * New intents are handled only for a logged-in user: user info is refreshed and any push or
     * in-app extras become the pending action.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (application.getNetworkManager().isLoggedIn()) {
            application.getNetworkManager().requestCurrentUserInfo(false);
            tryProcessPushIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        // Calls the base class's registration directly, because the override in this class is
        // empty; handlers are then registered for the whole started period instead of only while
        // resumed.
        super.registerEventBusOnResume();
        application.getEventBus().register(this,
                BusEventShowNotification.class,
                BusEventOpenNotification.class,
                BusEventOpenSearch.class,
                BusEventOpenChat.class,
                BusEventOpenActivities.class,
                BusEventOpenFavorites.class,
                BusEventUserPhotoDeleted.class,
                BusEventFacebookPhotoUploaded.class,
                BusEventCloseSideMenu.class,
                BusEventLogin.class,
                BusEventLogout.class,
                BusEventCurrentUserInfoReceived.class,
                BusEventMainPhotoChanged.class,
                BusEventSetCurrentContentTitle.class,
                BusEventChangeActionBarVisibility.class,
                BusEventUpdateActionBarTitle.class,
                BusEventDialogRateAppDismissed.class,
                BusEventSmsChatPaymentSuccess.class);

        // Both listeners keep the side menu's selected item in step with the screen shown; they
        // are removed again in onStop.
        fragmentMediator.addFragmentChangeListener(fragmentChangedListener);
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        super.onStart();
    }

    public void onEvent(BusEventCurrentUserInfoReceived event) {
        initLeftMenuHeader();
    }

    /**
     * Does nothing until the side menu exists. The photo view is looked up once and cached; the
     * name and "City, Country" texts are set only when a current user is known.
     */
    protected void initLeftMenuHeader() {
        View leftDrawer = getLeftDrawerView();

        if (leftDrawer != null) {
            if (userPhoto == null) {
                userPhoto = (UserRoundedPhoto) leftDrawer.findViewById(R.id.side_menu_header_user_photo);
            }
            User currentUser = application.getUserManager().getCurrentUser();
            userPhoto.bindData(currentUser);

            TextView username = (TextView) leftDrawer.findViewById(R.id.side_menu_header_name);
            TextView location = (TextView) leftDrawer.findViewById(R.id.side_menu_header_location);
            if (currentUser != null) {
                VCard vCard = currentUser.getVCard();
                username.setText(vCard.getScreenName());
                location.setText(vCard.getCity() + ", " + vCard.getCountry());
            }
        }
    }

    @Override
    protected void onStop() {
        // Undoes what onStart registered, so no events reach a stopped activity.
        application.getNetworkManager().unregisterServerActions(this);
        application.getEventBus().unregister(this);
        fragmentMediator.removeFragmentChangeListener(fragmentChangedListener);
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        application.setHaveUI(false);

        DatingApplication singleApplication = (DatingApplication) getApplication();
        singleApplication.getNotificationViewManager().onApplicationHide();
        super.onStop();
    }

    public FragmentMediator getFragmentMediator() {
        return fragmentMediator;
    }

    /**
     * Reselects the menu item whenever the mediator reports a new fragment.
     */
    private FragmentMediator.FragmentChangeListener fragmentChangedListener = new FragmentMediator.FragmentChangeListener() {
        @Override
        public void onFragmentChanged(BaseFragment currentFragment) {
            mainMenuManager.selectMenuItem(currentFragment);
        }
    };

    /**
     * Back navigation can change the screen without a mediator call, so the menu item is
     * reselected from the current content fragment.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            mainMenuManager.selectMenuItem(currentContentFragment);
        }
    };

    /**
     * A fragment with no menu entry (position -1) clears the menu highlight. The fragment's simple
     * class name then decides the action-bar gap: names in the translucent list get none.
     */
    public void setCurrentContentFragment(BaseContentFragment fragment) {
        currentContentFragment = fragment;

        if (!(leftMenuDrawer == null) && mainMenuManager.getMenuPositionByFragment(fragment) == -1) {
            mainMenuManager.clearSelection();
        }

        String fragmentClassName = getCurrentContentFragment().getClass().getSimpleName();
        setActionBarDummyVisible(!translucentActionBarFragments.contains(fragmentClassName));
    }

    public BaseFragment getCurrentContentFragment() {
        return currentContentFragment;
    }

    public void setCurrentBottomMenuFragment(BaseBottomMenuFragment fragment) {
        currentBottomFragment = fragment;
    }

    public BaseBottomMenuFragment getCurrentBottomMenuFragment() {
        return currentBottomFragment;
    }

    /**
     * Runs on the main thread because the notification view manager shows views.
     */
    public void onEventMainThread(BusEventShowNotification event) {
        application.startActivityServiceInActiveMode();
        DatingApplication singleApplication = (DatingApplication) getApplication();
        singleApplication.getNotificationViewManager().processNewNotification(event.getNotification());
    }

    public void onEvent(BusEventCloseSideMenu event) {
        drawerLayout.closeDrawers();
    }

    public void onEvent(BusEventUserPhotoDeleted event) {
        application.getNetworkManager().requestCurrentUserInfo(false);
    }

    public void onEvent(BusEventOpenNotification event) {
        fragmentMediator.showNotification(event.getNotificationData(), true);
    }

    /**
     * Synchronized and only acts when the state really changes; enables or disables every view
     * under the window's root, not just the content container.
     */
    @Override
    protected synchronized void setActivityEnabled(boolean isEnabled) {
        if (isActivityEnabled != isEnabled) {
            isActivityEnabled = isEnabled;
            View rootView = findViewById(R.id.content_container);
            if (rootView != null) {
                WidgetUtil.setViewGroupEnabled((ViewGroup) rootView.getRootView(), isEnabled);
            }
        }
    }

    public void onEvent(BusEventOpenSearch event) {
        fragmentMediator.showSearch();
    }

    public void onEvent(BusEventOpenChat event) {
        fragmentMediator.showPrivateChats();
    }

    public void onEvent(BusEventOpenActivities event) {
        fragmentMediator.showActivity();
    }

    public void onEvent(BusEventOpenFavorites event) {
        fragmentMediator.showFavorites();
    }

    /**
     * Refreshes user info so the new photo shows, then confirms the upload with a simple dialog.
     */
    public void onEvent(BusEventFacebookPhotoUploaded event) {
        application.getNetworkManager().requestCurrentUserInfo(false);
        getDialogHelper().showDefaultDialog(null, null, application.getString(R.string.facebook_upload_success));
    }

    public void onEvent(BusEventUpdateActionBarTitle event) {
        setCurrentContentTitle();
    }

    public void onEvent(BusEventChangeActionBarVisibility event) {
        if (event.isShow()) {
            showActionBar();
        } else {
            hideActionBar();
        }
    }

    /**
     * Runs after the base class teardown and walks the whole drawer layout.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindDrawables(findViewById(R.id.activity_main_root));
    }

    /**
     * Clears each background drawable's callback and empties view groups depth-first. AdapterView
     * children are left alone because removeAllViews is not supported on an AdapterView.
     */
    private void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    /**
     * Back is handled in order: close an open left menu, then the registered back listener, then
     * the content fragment; only if all decline does the default back run.
     */
    @Override
    public void onBackPressed() {
        if (isLeftMenuOpened()) {
            closeLeftMenu();
        } else if (!(backPressListener != null && backPressListener.onBackPressed())) {
            if ((currentContentFragment != null && currentContentFragment.onBackPressed()) == false) {
                isBackPressed = true;
                super.onBackPressed();
            }
        }

    }

    protected boolean isLeftMenuOpened() {
        return drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    /**
     * Empty on purpose for this class: registration is tied to onStart and onStop instead of pause
     * and resume.
     */
    @Override
    protected void unregisterEventBusOnPause() {

    }

    @Override
    protected void registerEventBusOnResume() {

    }

    /**
     * This screen has no indeterminate progress feature in its title bar.
     */
    protected boolean hasIndeterminatedProgressFeature() {
        return false;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    private void onEvent(BusEventSetCurrentContentTitle event) {
        setCurrentContentTitle();
    }

    /**
     * The drawer layout's top margin is the action-bar gap, so any positive margin means the gap
     * is in place. Assumes the layout sits in a FrameLayout.
     */
    protected boolean isActionBarDummyExists() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) drawerLayout.getLayoutParams();
        return layoutParams.topMargin > 0;
    }

    /**
     * The drawer layout's margin and the side menu's top padding move oppositely. With an action
     * bar of 56 px: opaque gives margin 56 and padding 0; translucent gives margin 0 and padding
     * 56, so content goes under the bar while the menu still starts below it.
     */
    protected void setActionBarDummyVisible(boolean visible) {
        if (getLeftMenuDrawer() != null) {
            int dummyViewHeight = WidgetUtil.getActionBarHeight(this);

            getMarginLayoutParams(drawerLayout).topMargin = visible ? dummyViewHeight : 0;
            getLeftMenuDrawer().setPadding(getLeftMenuDrawer().getPaddingLeft(), visible ? 0 : dummyViewHeight, getLeftMenuDrawer().getPaddingRight(), getLeftMenuDrawer().getPaddingBottom());
        }
    }

    protected ViewGroup.MarginLayoutParams getMarginLayoutParams(View view) {
        return ((ViewGroup.MarginLayoutParams)view.getLayoutParams());
    }

    /**
     * Only arms the flag; the one-click offer waits until the rate-the-app dialog is dismissed.
     */
    public void onEvent(BusEventSmsChatPaymentSuccess event) {
        needToTryToShowOneClickDialog = true;
    }

    /**
     * Consumes the flag first, so one payment success leads to at most one attempt. The dialog is
     * shown only when the user has one-click available, it is not already showing and SMS chats
     * are enabled.
     */
    public void onEvent(BusEventDialogRateAppDismissed event) {
        if (needToTryToShowOneClickDialog) {
            needToTryToShowOneClickDialog = false;

            boolean oneClickDialogShowing = getDialogHelper().isDialogShowing("OneClickDialog");
            boolean smsChatsEnable = application.getResources().getBoolean(R.bool.sms_chats_enable);
            if (isOneClickEnable() && !oneClickDialogShowing && smsChatsEnable) {
                analyticsManager.trackEvent(GATracking.Category.PAYMENT, GATracking.Action.OPEN, GATracking.Label.ONE_CLICK_DIALOG);
                getDialogHelper().showOneClickDialog();
            }
        }
    }

    /**
     * Any missing link in user, vCard or SMS chat data counts as one-click not available.
     */
    private boolean isOneClickEnable() {
        User currentUser = application.getUserManager().getCurrentUser();

        return currentUser != null
                && currentUser.getVCard() != null
                && currentUser.getVCard().getSmsChatDataParcelable() != null
                ? currentUser.getVCard().getSmsChatDataParcelable().isOneClickAvailable() : false;
    }

    private String TAG = MainActivity.class.getSimpleName();


    //__________________________CONSTANTS_________________________
    private final String EXTRA_CURRENT_CONTENT_FRAGMENT_TAG = "current_content_fragment_tag";
    private final String NEED_TO_TRY_TO_SHOW_ONE_CLICK_DIALOG = "need_to_try_to_show_one_click_dialog";
    
    //_________________________FIELDS________________________________
    private Runnable pendingNotificationRunnable;
    /**
     * Set by a successful SMS chat payment, cleared when the rate dialog dismissal is handled, and
     * saved across re-creation.
     */
    private boolean needToTryToShowOneClickDialog;
    protected View homeButton;
    protected ViewGroup actionBarRoot;
    protected UserRoundedPhoto userPhoto;
    /**
     * Simple class names of content fragments that draw under a translucent action bar; filled in
     * onCreate and by addTranslucentActioBarToFragment.
     */
    protected List<String> translucentActionBarFragments = new ArrayList<String>();
    protected AnimationManager animationManager;
    /**
     * Null until initLeftMenu runs; many methods check it to know whether the side menu exists.
     */
    private View leftMenuDrawer;
}
