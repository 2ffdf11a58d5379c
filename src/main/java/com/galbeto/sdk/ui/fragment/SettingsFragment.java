/*
 * Hosts a settings list in a child fragment and swaps detail screens into a container chosen by
 * the device layout. On a landscape tablet, details go into a separate content pane; in every
 * other layout they replace the list itself. Picking a list item maps its position to a
 * SettingsAction. That action either builds a detail fragment, recording a page view and a click
 * first, or falls through to processUnhandledAction for log out and feedback. The chosen action is
 * saved as an enum ordinal and replayed when the fragment is recreated. Between onStart and onStop
 * the fragment listens for logout and banner server actions, gesture and reset bus events, and
 * bottom menu height changes.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventGestureDetected;
import com.galbeto.sdk.events.BusEventResetCurrentFragment;
import com.galbeto.sdk.manager.TrackingManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.BannerImageView;
import com.galbeto.sdk.remarketing.IRemarketingBannerContainer;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.fragment.child.ActivityNotificationSettingsFragment;
import com.galbeto.sdk.ui.fragment.child.BillingHistoryFragment;
import com.galbeto.sdk.ui.fragment.child.ChangePasswordFragment;
import com.galbeto.sdk.ui.fragment.child.ChangeScreenNameFragment;
import com.galbeto.sdk.ui.fragment.child.EmailNotificationSettingsFragment;
import com.galbeto.sdk.ui.fragment.child.SettingsListFragment;
import com.galbeto.sdk.util.ScreenUtils;

import java.net.SocketException;
import java.net.UnknownHostException;

import tn.phoenix.api.actions.LogoutAction;
import tn.phoenix.api.actions.RemarketingBannerAction;
import tn.phoenix.api.actions.VersionCheckAction;
import tn.phoenix.api.data.BannerListData;

/**
 * Controller for Settings screen. <br>
 * Allows setting the basic parameters: screen name, password.
 * Links to screens to setup needed parameters.
 */
public class SettingsFragment extends BaseContentFragment implements IRemarketingBannerContainer, SettingsListFragment.SettingListAction {

    /**
     * Returned by getTagForFragment.
     */
    private static final String TAG = "SettingsFragment";
    /**
     * Bundle key for the ordinal of currentAction. tryRestoreState reads it back through
     * SettingsAction.values(), so reordering the enum constants changes what a saved state
     * reopens.
     */
    private static final String CURRENT_SETTING_ACTION = "current_setting_action";

    /**
     * Registered in onStart and removed in onStop. The isAdded check matters because
     * setFooterDummyHeight calls getView(), which is only usable while the fragment is attached.
     */
    private FragmentMediator.BottomMenuHeightChangeListener layoutListener = new FragmentMediator.BottomMenuHeightChangeListener() {
        @Override
        public void OnHeightChanged(int bottomHeight) {
            if (isAdded()) {
                setFooterDummyHeight();
            }
        }
    };

    /**
     * Set in initManagers and used by resetChildFragments and initSettingsListFragment, so
     * initManagers must run before either of them.
     */
    private FragmentManager childFragmentManager;
    protected TrackingManager trackingManager;
    private BannerImageView remarketingBanner;
    /**
     * Last chosen action. It is null until a selection is made and is cleared again when the list
     * resumes in portrait. onSaveInstanceState stores it only when it is non-null.
     */
    private SettingsAction currentAction;
    /**
     * Detail fragment on screen. onBackPressed sets it to this fragment to mark that no detail is
     * open, and getTitle checks its type.
     */
    private Fragment currentFragment;
    /**
     * Title of the open detail screen, read by getTitle.
     */
    private String currentTitle;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters. The managers must exist before the back stack is cleared and the list is
        // committed. initUI needs the inflated view. Restoring state comes last so that a restored
        // detail replaces the freshly committed list.
        initManagers();
        resetChildFragments();
        initSettingsListFragment();
        initUI();
        tryRestoreState(savedInstanceState);
    }

    private void initManagers() {
        childFragmentManager = getChildFragmentManager();
        trackingManager = getApplication().getTrackingManager();
    }

    /**
     * Reuses a list fragment the child manager already holds, or creates a new one. Either way the
     * callback is set again and the list is committed into the list container.
     */
    private void initSettingsListFragment() {
        SettingsListFragment settingsListFragment = findSettingsListFragment();
        if (settingsListFragment == null) {
            settingsListFragment = createSettingsListFragment();
        }
        settingsListFragment.setSettingListAction(this);
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.replace(R.id.settings_list_container, settingsListFragment, settingsListFragment.getTagForFragment()).commit();
    }

    /**
     * Subclasses can override this to supply a different list fragment.
     */
    protected SettingsListFragment createSettingsListFragment(){
        return new SettingsListFragment();
    }

    /**
     * Asks for a PROFILE banner only when one is available; the result arrives later through
     * bindBannerData. The footer spacer is then sized to the current bottom menu height.
     */
    private void initUI() {
        RemarketingManager remarketingManager = getApplication().getRemarketingManager();
        remarketingBanner = (BannerImageView) getView().findViewById(R.id.remarketing_banner);

        if (remarketingManager.isBannersAvailable(RemarketingManager.RemarketingPlacement.PROFILE)) {
            remarketingManager.requestBanner(this, RemarketingManager.RemarketingPlacement.PROFILE);
        }
        setFooterDummyHeight();
    }

    private SettingsListFragment findSettingsListFragment() {
        return (SettingsListFragment) childFragmentManager.findFragmentByTag("SETTINGS_FRAGMENT_TAG");
    }

    /**
     * There are two paths. A saved bundle that holds the key restores the action, its title and
     * its detail screen; a bundle without the key leaves the list alone. With no bundle, a
     * currentAction still set on this same instance reopens its detail screen.
     */
    private void tryRestoreState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CURRENT_SETTING_ACTION)) {
                int currentActionIndex = savedInstanceState.getInt(CURRENT_SETTING_ACTION);
                currentAction = SettingsAction.values()[currentActionIndex];
                currentTitle = activity.getString(currentAction.getStringId());
                setTitle(currentTitle);
                restoreContent();
            }
        } else if (currentAction != null) {
            restoreContent();
        }
    }

    /**
     * Goes through getFragmentByAction, so restoring a screen also records its tracking events.
     * This path always adds a back stack entry, unlike onSettingItemSelected. Actions without a
     * screen, LOG_OUT and FEEDBACK, are skipped.
     */
    private void restoreContent() {
        currentFragment = getFragmentByAction(currentAction);
        if (currentFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            transaction.replace(getContentContainer(), currentFragment, currentFragment.getClass().getSimpleName());
            transaction.addToBackStack(currentFragment.getClass().getSimpleName()).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getApplication().getNetworkManager().registerServerAction(SettingsFragment.this,
                LogoutAction.class,
                RemarketingBannerAction.class);
        getApplication().getEventBus().register(this,
                BusEventGestureDetected.class,
                BusEventResetCurrentFragment.class);
        getApplication().getFragmentMediator().addBottomMenuHeightChangedListener(layoutListener);
        // needToShowBottomMenu is the hook subclasses use to hide the bottom menu on this screen.
        if (needToShowBottomMenu()) {
            getApplication().getFragmentMediator().showBottomMenuNavigation();
        } else {
            getApplication().getFragmentMediator().hideBottomMenu();
        }
    }

    protected boolean needToShowBottomMenu() {
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes every registration made in onStart, so no events or server actions reach a
        // stopped fragment.
        getApplication().getEventBus().unregister(this);
        getApplication().getNetworkManager().unregisterServerActions(this);
        getApplication().getFragmentMediator().removeBottomMenuHeightChangedListener(layoutListener);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // When no action is chosen the key is left out, and on restore only the list is shown.
        if (currentAction != null) {
            outState.putInt(CURRENT_SETTING_ACTION, currentAction.ordinal());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets a spacer view's height to the current bottom menu height. requestLayout is needed
     * because the layout params object is changed in place rather than set again.
     */
    private void setFooterDummyHeight() {
        View footerDummy = getView().findViewById(R.id.footer_dummy);
        if (footerDummy != null) {
            footerDummy.getLayoutParams().height = getApplication().getFragmentMediator()
                    .getBottomMenuHeight();
            footerDummy.requestLayout();
        }
    }

    /**
     * The position indexes settingsListFragment.getSettingsActions(), so positions follow that
     * list's order, not the enum's. A back stack entry is added only in portrait or for billing
     * history. For example, CHANGE_PASSWORD on a landscape tablet replaces the content pane with
     * no entry, while BILLING_HISTORY always gets one.
     */
    @Override
    public void onSettingItemSelected(final int position) {
        SettingsListFragment settingsListFragment = findSettingsListFragment();
        if (settingsListFragment != null) {
            currentAction = settingsListFragment.getSettingsActions().get(position);
            Fragment fragment = getFragmentByAction(currentAction);
            if (fragment != null) {
                currentFragment = fragment;
                final FragmentTransaction transaction = childFragmentManager.beginTransaction();
                transaction.replace(getContentContainer(), fragment, fragment.getClass().getSimpleName());
                if (ScreenUtils.isPortrait(getApplication()) || currentFragment instanceof BillingHistoryFragment) {
                    transaction.addToBackStack(currentFragment.getClass().toString());
                }
                transaction.commit();
                currentTitle = activity.getString(currentAction.getStringId());
                setTitle(currentTitle);
            } else {
                processUnhandledAction(currentAction);
            }

        }
    }

    /**
     * In portrait, a resumed list means no detail is open, so the action is cleared and will not
     * be saved or reopened. In landscape it is kept.
     */
    @Override
    public void onSettingsListResumed() {
        if (ScreenUtils.isPortrait(getApplication())) {
            currentAction = null;
        }
    }

    /**
     * Returns the separate pane only when the device is both a tablet and in landscape; otherwise
     * the detail replaces the list container.
     */
    private int getContentContainer() {
        if (ScreenUtils.isTablet(getApplication()) && ScreenUtils.isLandscape(getApplication())) {
            return R.id.settings_content_container;
        } else {
            return R.id.settings_list_container;
        }
    }

    /**
     * For LOG_OUT, when a LOGOUT banner is available it is requested with the current user id, and
     * the logout request is sent from onServerAction(RemarketingBannerAction) once that banner
     * answers. Otherwise logout is requested at once. FEEDBACK opens contact us. Every other
     * action does nothing here.
     */
    protected void processUnhandledAction(SettingsAction action) {
        switch (action) {
            case LOG_OUT:
                trackClickAction(GATracking.Label.LOG_OUT);
                showActionBarProgress(false);
                if (getApplication().getRemarketingManager().isBannersAvailable(RemarketingManager.RemarketingPlacement.LOGOUT)) {
                    String currentUserId = getApplication().getUserManager().getCurrentUserId();
                    getApplication().getRemarketingManager().requestBanner(SettingsFragment.this, RemarketingManager.RemarketingPlacement.LOGOUT, currentUserId);
                } else {
                    getApplication().getNetworkManager().requestLogout();
                }
                break;
            case FEEDBACK:
                trackClickAction(GATracking.Label.FEEDBACK);
                fragmentMediator.showContactUs();
                break;
            default:
                break;
        }
    }

    /**
     * Pops entries one at a time and runs each pop immediately. Without executePendingTransactions
     * the entry count would not fall, and the loop would never end. BusEventResetCurrentFragment
     * also triggers this.
     */
    private void resetChildFragments() {
        while (childFragmentManager.getBackStackEntryCount() != 0) {
            childFragmentManager.popBackStack();
            childFragmentManager.executePendingTransactions();
        }
        setTitle(getSettingsTitle());
    }

    private String getSettingsTitle() {
        return getString(R.string.settings);
    }

    /**
     * The host activity must be a MainActivity, or this cast fails.
     */
    private void setTitle(String title) {
        ((MainActivity)activity).setActionBarTitle(title);
    }

    /**
     * Each handled case records a page view and a click before it builds the fragment. FEEDBACK
     * and LOG_OUT reach the default branch and return null, and callers send null to
     * processUnhandledAction or skip it.
     */
    protected Fragment getFragmentByAction(SettingsAction action) {
        Fragment fragment;
        switch (action) {
            case CHANGE_SCREEN_NAME:
                trackingManager.trackPageView(GATracking.Pages.SETTINGS_CHANGE_SCREEN_NAME);
                trackClickAction(GATracking.Label.CHANGE_SCREEN_NAME);
                fragment = ChangeScreenNameFragment.newInstance();
                break;
            case CHANGE_PASSWORD:
                trackingManager.trackPageView(GATracking.Pages.SETTINGS_CHANGE_PASSWORD);
                trackClickAction(GATracking.Label.CHANGE_PASSWORD);
                fragment = ChangePasswordFragment.newInstance();
                break;
            case TERMS_AND_CONDITIONS:
                trackingManager.trackPageView(GATracking.Pages.SETTINGS_TERMS_AND_CONDITIONS);
                trackClickAction(GATracking.Label.TERMS_AND_CONDITIONS);
                fragment = getTermsFragment();
                break;
            case ACTIVITY_NOTIFICATIONS:
                trackingManager.trackPageView(GATracking.Pages.SETTINGS_ACTIVITY_NOTIFICATIONS);
                trackClickAction(GATracking.Label.ACTIVITY_NOTIFICATIONS);
                fragment = getActivityNotificationSettingsFragment();
                break;
            case EMAIL_NOTIFICATIONS:
                trackingManager.trackPageView(GATracking.Pages.SETTINGS_EMAIL_NOTIFICATIONS);
                trackClickAction(GATracking.Label.EMAIL_NOTIFICATIONS);
                fragment = getEmailNotificationSettingFragment();
                break;
            case BILLING_HISTORY:
                trackingManager.trackPageView(GATracking.Pages.SETTINGS_BILLING_HISTORY);
                trackClickAction(GATracking.Label.BILLING_HISTORY);
                fragment = getBillingHistoryFragment();
                break;
            case BLACK_LIST:
                trackingManager.trackPageView(GATracking.Pages.SETTINGS_MY_BLACKLIST);
                trackClickAction(GATracking.Label.MY_BLACKLIST);
                fragment = getBlackListFragment();
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    /**
     * These factory hooks let subclasses replace detail screens. getFragmentByAction calls them
     * for every selection, so each selection gets a new instance.
     */
    protected Fragment getActivityNotificationSettingsFragment() {
        return new ActivityNotificationSettingsFragment();
    }

    protected Fragment getEmailNotificationSettingFragment() {
        return new EmailNotificationSettingsFragment();
    }

    protected Fragment getBillingHistoryFragment() {
        return new BillingHistoryFragment();
    }

    protected Fragment getBlackListFragment() {
        return new BlackListFragment();
    }

    protected Fragment getTermsFragment() {
        return new TermsAndConditionsFragment();
    }

    /**
     * Every click goes under the SETTINGS category with the CLICK action; only the label differs.
     */
    protected void trackClickAction(GATracking.Label actionLabel) {
        trackingManager.trackEvent(GATracking.Category.SETTINGS, GATracking.Action.CLICK, actionLabel);
    }

    /**
     * Remarketing callback for a requested banner; it relies on initUI having found
     * remarketingBanner.
     */
    @Override
    public void bindBannerData(BannerListData bannerListData) {
        remarketingBanner.bindBannerData(bannerListData);
    }

    /**
     * Returns the stored detail title when currentFragment is not the list and the title is
     * non-empty. In every other case it returns the generic settings title.
     */
    @Override
    public String getTitle() {
        if (!(currentFragment instanceof SettingsListFragment) && !TextUtils.isEmpty(currentTitle)) {
            return currentTitle;
        } else {
            return getSettingsTitle();
        }
    }

    @Override
    public String getTagForFragment() {
        return TAG;
    }

    public void onEvent(BusEventResetCurrentFragment event) {
        resetChildFragments();
    }

    /**
     * Only a RIGHT gesture opens the left menu; every other gesture type is ignored.
     */
    public void onEvent(BusEventGestureDetected event) {
        switch (event.getType()) {
            case RIGHT:
                this.openLeftMenu();
                break;
        }
    }

    /**
     * On success, shows the auth screen, clears the current user and drops the VersionCheckAction
     * registration. On failure, an UnknownHostException or SocketException shows nothing. Any
     * other exception, or none at all, shows the first meta message of the response.
     */
    public void onServerAction(LogoutAction action) {
        hideActionBarProgress();
        if (action.isSuccess()) {
            getApplication().getFragmentMediator().showAuthAfterLogout();
            getApplication().getUserManager().setCurrentUser((User) null);
            getApplication().getNetworkManager().unregisterServerAction(SettingsFragment.this, VersionCheckAction.class);
        } else {
            Throwable logoutException = action.getException();

            // Connectivity failures are not reported as errors
            if (logoutException == null || !(logoutException instanceof UnknownHostException) && !(logoutException instanceof SocketException)) {
                String message = action.getResponse().getMeta().getFirstMessage();
                getDialogHelper().showDefaultError(message);
            }
        }
    }

    /**
     * Completes the banner-first logout: a banner response for the LOGOUT zone sends the logout
     * request, while a PROFILE banner response does not.
     */
    public void onServerAction(RemarketingBannerAction action) {
        if (action.getZone() == RemarketingManager.RemarketingPlacement.LOGOUT.getZone()) {
            getApplication().getNetworkManager().requestLogout();
        }
    }

    /**
     * Landscape always goes to the base handler. In portrait with a non-empty back stack, billing
     * history may consume the press itself, and then nothing is popped. Either way the title is
     * reset, currentFragment becomes this fragment, and true is returned. An empty stack goes to
     * the base handler.
     */
    @Override
    public boolean onBackPressed() {
        boolean onBackPressed;
        if (ScreenUtils.isLandscape(getApplication())) {
            onBackPressed = super.onBackPressed();
        } else if (childFragmentManager.getBackStackEntryCount() != 0) {
            if (currentFragment instanceof BillingHistoryFragment) {
                BillingHistoryFragment billingHistoryFragment = (BillingHistoryFragment) currentFragment;
                boolean processed = billingHistoryFragment.onBackPressed();
                if (!processed) {
                    childFragmentManager.popBackStack();
                }
            } else {
                childFragmentManager.popBackStack();
            }
            currentFragment = SettingsFragment.this;
            setTitle(getSettingsTitle());
            onBackPressed = true;
        } else {
            onBackPressed = super.onBackPressed();
        }

        return onBackPressed;
    }

    /**
     * Each constant holds the string resource used as its screen title. Constant order is part of
     * saved state, because the ordinal is what gets stored.
     */
    public enum SettingsAction {
        FEEDBACK(R.string.side_navigation_feedback),
        CHANGE_SCREEN_NAME(R.string.settings_change_screen_name),
        CHANGE_PASSWORD(R.string.settings_change_password),
        BLACK_LIST(R.string.settings_blacklist),
        TERMS_AND_CONDITIONS(R.string.settings_terms_and_conditions),
        ACTIVITY_NOTIFICATIONS(R.string.settings_notifications),
        EMAIL_NOTIFICATIONS(R.string.settings_email_notifications),
        BILLING_HISTORY(R.string.settings_billing_history),
        LOG_OUT(R.string.settings_log_out);

        private int stringId;

        SettingsAction(int stringId) {
            this.stringId = stringId;
        }

        public int getStringId() {
            return stringId;
        }
    }
}
