/*
 * Common base for the app's fragments: it wires application services, locks or unlocks the right
 * drawer, drives the action bar progress indicator, enables or disables the whole UI, and builds
 * animated child fragment transactions. The application is taken from the activity in onAttach,
 * and init in onActivityCreated caches the activity, action bar and preferences and restores saved
 * flags. isActivityEnabled and isProgressShown go into the saved state, and onStart posts the
 * progress event again when progress was showing. Progress is shown and hidden by posting bus
 * events rather than by touching views.
 */
package com.galbeto.sdk.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeGestureDrawerListeningState;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventConnectionChange;
import com.galbeto.sdk.manager.PreferenceManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.ui.DialogHelper;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.ui.activity.BaseActivity;
import com.galbeto.sdk.util.WidgetUtil;

public abstract class BaseFragment extends android.support.v4.app.Fragment {

    private final String TAG = getClass().getSimpleName();
    /**
     * Bundle keys for the two saved flags written in onSaveInstanceState and read in checkState.
     */
    private final static String ACTIVITY_STATUS = "ACTIVITY_STATUS";
    private final static String PROGRESS_STATUS = "PROGRESS_STATUS";

    protected BaseActivity activity;
    private DatingApplication application;
    protected PreferenceManager preferenceManager;
    protected FragmentMediator fragmentMediator;
    protected ActionBar actionBar;
    protected boolean isProgressShown;
    protected DrawerLayout drawerLayout;

    /**
     * When false, every options menu item is disabled in onPrepareOptionsMenu and the window's
     * views are disabled through setActivityEnabled.
     */
    private boolean isActivityEnabled = true;

    public abstract String getTagForFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Uses the application field directly, so onAttach must have run first.
     */
    protected void init(Bundle savedInstanceState) {
        activity = (BaseActivity) getActivity();
        actionBar = activity.getSupportActionBar();
        preferenceManager = application.getPreferenceManager();

        checkState(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initApplication();
        fragmentMediator = getApplication().getFragmentMediator();
    }

    /**
     * Fills the field on first use if onAttach has not; it still needs an attached activity.
     */
    public DatingApplication getApplication() {
        if (application == null) {
            initApplication();
        }

        return application;
    }

    private void initApplication() {
        this.application = (DatingApplication) getActivity().getApplication();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init(savedInstanceState);

        initRightMenu();
    }

    /**
     * Needs a DrawerLayout with id activity_main_root in the activity. Unless a subclass returns
     * true from hasRightDrawerMenu, the right drawer is locked closed and cannot be swiped open.
     */
    protected void initRightMenu() {
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.activity_main_root);

        if (hasRightDrawerMenu()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                    Gravity.RIGHT);
        }
    }

    /**
     * Besides closing the drawer it posts an event turning gesture listening off; openRightMenu
     * posts no matching event.
     */
    public void closeRightMenu() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
        application.getEventBus()
                .post(new BusEventChangeGestureDrawerListeningState(false));
    }

    public void openRightMenu() {
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    public void openLeftMenu() {
        drawerLayout.openDrawer(Gravity.LEFT);
        // Only opening the left menu is tracked.
        getApplication().getTrackingManager().trackEvent(GATracking.Category.LEFT_MENU, GATracking.Action.SWIPE, GATracking.Label.MENU_OPEN);
    }

    protected boolean isRightMenuOpened() {
        return drawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    public boolean hasRightDrawerMenu() {
        return false;
    }

    @Override
    public void onStart() {
        // Runs before super.onStart and posts the progress event again with the saved enabled
        // flag, so a recreated screen shows its progress state once more.
        checkProgressStatus();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed; onPause unregisters the same event class.
        application.getEventBus().register(this,
                BusEventConnectionChange.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        
        application.getEventBus().unregister(this,
                BusEventConnectionChange.class);
    }

    private void checkState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // getBoolean gives false for a missing key, so a bundle without these keys leaves the
            // UI disabled and progress hidden.
            isActivityEnabled = savedInstanceState.getBoolean(ACTIVITY_STATUS);
            isProgressShown = savedInstanceState.getBoolean(PROGRESS_STATUS);
            
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(ACTIVITY_STATUS, isActivityEnabled);
        outState.putBoolean(PROGRESS_STATUS, isProgressShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Every item takes the same enabled state, so a disabled screen greys out its whole menu.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(isActivityEnabled);
        }
        super.onPrepareOptionsMenu(menu);
    }

    private void checkProgressStatus() {
        if (isProgressShown) {
            showActionBarProgress(isActivityEnabled);
        }
    }

    protected boolean isInProgress() {
        return isProgressShown;
    }

    /**
     * The argument only chooses which show event to post; it does not change isActivityEnabled.
     * The flag is set so onStart and the saved state can show the progress again.
     */
    public void showActionBarProgress(boolean setActivityEnabled) {

        if (setActivityEnabled) {
            application.getEventBus()
                    .post(BusEventChangeProgressVisibility.getEventShowProgressEnabledUI());
        } else {
            application.getEventBus()
                    .post(BusEventChangeProgressVisibility.getEventShowProgressDisabledUI());
        }

        isProgressShown = true;
    }

    public void hideActionBarProgress() {
        application.getEventBus()
                .post(BusEventChangeProgressVisibility.getEventHideProgress());

        isProgressShown = false;
    }

    /**
     * No-op when the state is unchanged; otherwise it passes the window's root view to WidgetUtil
     * and invalidates the menu so onPrepareOptionsMenu applies the new flag.
     */
    protected void setActivityEnabled(boolean isEnabled) {
        if (isActivityEnabled != isEnabled) {
            this.isActivityEnabled = isEnabled;
            // enable or disable the root view
            View rootView = activity.getWindow().getDecorView()
                    .findViewById(android.R.id.content).getRootView();
            WidgetUtil.setViewGroupEnabled((ViewGroup) rootView, isEnabled);
            // update the action bar menu states as well
            activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * True only in landscape on a screen whose isLarge or isXLarge resource is true; a large
     * screen in portrait gives false.
     */
    public final boolean isDualPane() {
        return isLandscape() && (isLarge() || isXLarge());
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isXLarge() {
        return getResources().getBoolean(R.bool.isXLarge);
    }

    public boolean isLarge() {
        return getResources().getBoolean(R.bool.isLarge);
    }

    protected FragmentTransaction getAnimatedRemoveTransaction(Fragment fragmentToRemove) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        return getAnimatedTransaction(transaction, fragmentToRemove, null);
    }

    protected FragmentTransaction getAnimatedTransaction(Fragment newFragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        return getAnimatedTransaction(transaction, null, newFragment);
    }

    protected FragmentTransaction getAnimatedTransaction(Fragment oldFragment,
            Fragment newFragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        return getAnimatedTransaction(transaction, oldFragment, newFragment);
    }

    /**
     * Uses the same slide animations for enter, exit and back stack pop, shows the new fragment
     * and hides the old. Nothing is added, removed or committed, so both fragments must already be
     * in the manager and the caller must commit; the remove variant only hides.
     */
    protected FragmentTransaction getAnimatedTransaction(FragmentTransaction transaction,
            Fragment oldFragment, Fragment newFragment) {
        transaction.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right, android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);

        if (newFragment != null) {
            transaction.show(newFragment);
        }

        if (oldFragment != null) {
            transaction.hide(oldFragment);
        }

        return transaction;
    }

    /**
     * Fills the field on first use if onAttach has not set it yet.
     */
    public FragmentMediator getFragmentMediator() {
        if (fragmentMediator == null) {
            fragmentMediator = getApplication().getFragmentMediator();
        }

        return fragmentMediator;
    }

    /**
     * Reads the application field directly, so it needs onAttach to have run.
     */
    public DialogHelper getDialogHelper() {
        return application.getDialogHelper();
    }

    /**
     * Default title; subclasses override it for their own screen.
     */
    public String getTitle() {
        return getString(R.string.app_name);
    }

    public int getActionBarTitleView() {
        return R.layout.action_bar_title;
    }

    /**
     * False means the back press was not handled here.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean isOwnActionBarTitle() {
        return false;
    }
}
