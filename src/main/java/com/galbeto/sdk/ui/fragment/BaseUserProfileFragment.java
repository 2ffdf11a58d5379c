/*
 * Shows one user's profile as an abstract fragment; subclasses build the views and decide which
 * actions are enabled. The user comes from saved state, where the cached copy from UserManager is
 * preferred, or else from the fragment arguments. When logged in, the fragment asks the server for
 * fresh profile info, and the ProfileAction reply reloads the cached user and re-runs init on the
 * UI thread. Between onStart and onStop it listens for wink, message and favorites events and for
 * the matching server replies, while the options menu toggles blocking and starts the report flow.
 */
package com.galbeto.sdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.BusEventGestureDetected;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventPaymentSuccess;
import com.galbeto.sdk.events.BusEventUpdateActionBarTitle;
import com.galbeto.sdk.events.BusEventUserTextsReceivedType;
import com.galbeto.sdk.events.navigation.BusEventAddToFavorites;
import com.galbeto.sdk.events.navigation.BusEventRemoveFromFavorites;
import com.galbeto.sdk.events.navigation.BusEventSendMessage;
import com.galbeto.sdk.events.navigation.BusEventSendWink;
import com.galbeto.sdk.events.navigation.BusEventToggleUserInfo;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.ProfileProperty;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.ui.animation.ActionBarContainer;
import com.galbeto.sdk.util.images.UserProfileImagePreloader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

import tn.phoenix.api.actions.AddFavouriteAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.RemoveFavouriteAction;
import tn.phoenix.api.actions.reportUser.GetReportUserReasonsAction;
import tn.phoenix.api.data.Property;
import tn.phoenix.api.rpc.RPCResult;
import tn.phoenix.api.rpc.SendWinkAction;

public abstract class BaseUserProfileFragment extends BaseContentFragment {
    /**
     * Returned by getTagForFragment for every profile fragment built on this class.
     */
    private static final String USER_PROFILE_FRAGMENT_TAG = "user_profile_fragment_tag";

    /**
     * Null until restoreUser or processExtras sets it; init and the ProfileAction reply may later
     * swap it for the instance cached in UserManager.
     */
    protected User user;
    protected EventBus eventBus;
    protected UserManager userManager;

    private UserProfileImagePreloader userImagePreloader;

    /**
     * Placeholder drawable chosen by gender in initProgressImageResId, which runs before initViews
     * so subclasses can use it.
     */
    protected int progressImageId;
    /**
     * Managers are set here so eventBus and userManager exist before onActivityCreated and onStart
     * use them.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        initManagers();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() == null) {
            return;
        }

        userImagePreloader = new UserProfileImagePreloader();

        setHasOptionsMenu(true);

        injectViewById(getLayoutId());
        // Falls back to initManagers if onAttach left the managers unset.
        if (userManager == null)
        {
            initManagers();
        }
        restoreUser(savedInstanceState);
        // Full init runs only when profile properties are already loaded; otherwise only the
        // arguments are read, and the views are built later when the ProfileAction reply calls
        // updateUserProfileInfo.
        if(ProfileProperty.getValuesSize() > 0)
        {
            processData();
        }
        else
        {
            processExtras();
        }
        // With no user there is nothing to show, so the search screen opens; when logged out the
        // BusEventLogin handler makes the request later.
        if (user == null) {
            fragmentMediator.showSearch();
        } else if (getApplication().getNetworkManager().isLoggedIn()) {
            requestUserInfo("BaseUserProfileFragment.onActivityCreated");
        }
    }

    /**
     * Reads the user under the same key onSaveInstanceState writes; if UserManager caches that id,
     * the cached instance replaces the parcelled copy so both share one object.
     */
    protected void restoreUser(Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            user = savedInstanceState.getParcelable(User.class.getName());
            if(user != null) {
                final User userFromCache = userManager.findUserById(user.getId());
                if(userFromCache != null)
                {
                    user = userFromCache;
                }
            }
        }
    }

    @Override
    public void onEvent(BusEventLogin event)
    {
        // Logging in later triggers the profile request that onActivityCreated skipped while
        // logged out.
        super.onEvent(event);
        requestUserInfo("BaseUserProfileFragment.onEvent(BusEventLogin)");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(User.class.getName(), user);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Invalidation makes onPrepareOptionsMenu run again, so the Block/Unblock title reflects
        // any change made while paused.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each bus and network registration here is undone in onStop, so these handlers fire only
        // while the fragment is started.
        eventBus.register(this, BusEventSendMessage.class, BusEventSendWink.class, BusEventAddToFavorites.class,
                BusEventRemoveFromFavorites.class, BusEventToggleUserInfo.class,
                BusEventUserTextsReceivedType.class, BusEventGestureDetected.class);

        getApplication().getTrackingManager().trackPageView(GATracking.Pages.PROFILE_USER);
        getApplication().getNetworkManager().registerRPCAction(this, SendWinkAction.class);
        getApplication().getNetworkManager().registerServerAction(this, AddFavouriteAction.class,
                RemoveFavouriteAction.class, GetReportUserReasonsAction.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
        // Hides any progress still shown so it does not outlive the screen.
        eventBus.post(BusEventChangeProgressVisibility.getEventHideProgress());
        getApplication().getNetworkManager().unregisterRPCActions(this);
        getApplication().getNetworkManager().unregisterServerActions(this);

        userImagePreloader.stopAllPreloads();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Hands the standard bottom menu back when the profile leaves.
        restoreBottomMenu();
        hideActionBarProgress();
    }

    protected void restoreBottomMenu() {
        getFragmentMediator().showBottomMenu();
    }
    /**
     * Reuses an existing profile bottom menu by rebinding it to this user; only when none exists
     * does the mediator create one for the user.
     */
    protected void showBottomMenu() {
        BottomMenuUserProfile bottomMenuUserProfile = fragmentMediator.findBottomMenuUserProfile();
        if (bottomMenuUserProfile != null)
        {
            bottomMenuUserProfile.bindUser(user);
            fragmentMediator.showBottomMenu();
        }
        else
        {
            fragmentMediator.showBottomMenuUserProfile(user);
        }
    }

    /**
     * Returns true only when a user with a vCard is available; if the arguments lack the user key,
     * a user restored from saved state is kept.
     */
    protected boolean processExtras()
    {
        Bundle extras = getArguments();
        if (extras != null && extras.containsKey(User.class.getName()))
        {
            user = extras.getParcelable(User.class.getName());
        }
        return user != null && user.getVCard() != null;
    }

    @Override
    public boolean isOwnActionBarTitle() {
        return true;
    }

    /**
     * Uses the screen name once the vCard is known; user must be non-null here.
     */
    @Override
    public String getTitle()
    {
        if (user.getVCard() != null)
        {
            return getActionBarText();
        }
        else
        {
            return super.getTitle();
        }
    }

    /**
     * Unregistering before registering keeps ProfileAction registered once, however many times
     * this runs; profile-view tracking is sent only when the shown user is not the current user.
     */
    protected void requestUserInfo(String requestOrigin)
    {
        showActionBarProgress(true);
        getApplication().getNetworkManager().unregisterServerAction(this, ProfileAction.class);
        getApplication().getNetworkManager().registerServerAction(this, ProfileAction.class);
        if (!getApplication().getUserManager().getCurrentUser().equals(user))
        {
            getApplication().getNetworkManager().requestTrackProfileViewAction(user);
        }
        getApplication().getNetworkManager().requestUserInfo(Collections.singletonList(user), requestOrigin);
    }

    /**
     * With a vCard the views are built and actions enabled per isCommunicationAllowed; otherwise
     * only the action bar step runs, which itself checks for a vCard.
     */
    protected void processData()
    {
        if (processExtras())
        {
            init();
            setActionsAvailable(user.isCommunicationAllowed());
        }
        else
        {
            initActionBar();
        }
    }

    protected void initActionBar()
    {
        if (user != null && user.getVCard() != null)
        {
            getApplication().getEventBus().post(new BusEventUpdateActionBarTitle());
        }
    }

    /**
     * Requires a non-null vCard; getTitle checks this before calling.
     */
    protected String getActionBarText()
    {
        return user.getVCard().getScreenName();
    }

    @Override
    public String getTagForFragment()
    {
        return USER_PROFILE_FRAGMENT_TAG;
    }

    protected int getLayoutId()
    {
        return R.layout.fragment_user_profile;
    }

    /**
     * A cached user replaces the current one only if it has a vCard, so a sparser cache entry
     * never overwrites a complete one.
     */
    protected void init()
    {
        User refreshedUser = userManager.findUserById(user.getId());
        if (refreshedUser != null && refreshedUser.getVCard() != null)
        {
            user = refreshedUser;
        }

        initProgressImageResId();
        initViews();
        initActionBar();

        // Refreshes the menu so the block title matches the possibly swapped user.
        getActivity().supportInvalidateOptionsMenu();
    }
    
    /**
     * Unregisters itself after handling, so only the first delivery re-runs processData.
     */
    protected void onEvent(BusEventCurrentUserInfoReceived event)
    {
        getActivity().supportInvalidateOptionsMenu();
        processData();

        getApplication().getEventBus().unregister(this, BusEventCurrentUserInfoReceived.class);
    }

    protected void initProgressImageResId()
    {
        // Any gender other than MALE, including none, gets the female placeholder.
        if(user.getVCard().getGender() == Gender.MALE)
        {
            progressImageId = R.drawable.pager_photo_stub_small_male;
        }
        else
        {
            progressImageId = R.drawable.pager_photo_stub_small_female;
        }
    }
    @Override
    protected void createOptionsMenu(Menu menu, MenuInflater inflater) {
        super.createOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_profile, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        if (user != null)
        {
            MenuItem menuBlockItem = menu.findItem(R.id.profile_menu_action_block);
            if (menuBlockItem != null) {
                // Same condition processBlockUserMenuClick uses: Unblock shows when communication
                // is disallowed or the user is already in the blocked list.
                if (!user.isCommunicationAllowed() || userManager.getBlockedList().contains(user)) {
                    menuBlockItem.setTitle(R.string.unblock);
                } else {
                    menuBlockItem.setTitle(R.string.block);
                }
            }
        }
    }

    /**
     * Hides the progress started by the report menu click; a failed reply does nothing else. An
     * earlier report opens a dialog with the chosen reason id as a string (for example 3 becomes
     * "3"); otherwise the report screen opens with the reason list.
     */
    protected void onServerAction(GetReportUserReasonsAction action) {
        hideActionBarProgress();
        if (action.isSuccess()) {
            if (action.getResponse().getData().isAlreadyReported()) {
                ArrayList<Property> reasonsList = action.getResponse().getData().getReasonList();
                String reasonId = Integer.toString(action.getResponse().getData().getChosenReasonId());
                getDialogHelper().showReportedProfileDialog(user, reasonsList, reasonId);
            }
            else {
                getFragmentMediator().showReportUserFragment(user, action.getResponse().getData().getReasonList());
            }
        }
    }

    /**
     * Unregisters itself after the first payment success and refreshes the menu.
     */
    private void onEvent(BusEventPaymentSuccess event) {
        getApplication().getEventBus().unregister(this, BusEventPaymentSuccess.class);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean menuSelectionProcessed;
        if (item.getItemId() == R.id.profile_menu_action_block) {
            processBlockUserMenuClick();
            menuSelectionProcessed = true;
        } else if (item.getItemId() == R.id.profile_menu_action_report) {
            processReportUserMenuClick();
            menuSelectionProcessed = true;
        } else {
            menuSelectionProcessed = super.onOptionsItemSelected(item);
        }
        return menuSelectionProcessed;
    }

    private void processBlockUserMenuClick() {
        // True means the user is currently blocked, so this click unblocks. Example:
        // isCommunicationAllowed false leads to removeBlockedUser, actions enabled, and
        // setCommunicationAllowed(true); the next click then takes the block branch.
        boolean allowCommunications = (!user.isCommunicationAllowed()) || userManager.getBlockedList().contains(user);

        if (allowCommunications) {
            userManager.removeBlockedUser(user);
            showMessage(R.string.user_profile_activity_remove_from_blacklist_toast);
        } else {
            userManager.addBlockedUser(user);
            showMessage(R.string.user_profile_activity_add_to_blacklist_toast);
        }

        setActionsAvailable(allowCommunications);
        user.setCommunicationAllowed(allowCommunications);

        // Re-evaluates the menu so the item title flips between Block and Unblock.
        getActivity().supportInvalidateOptionsMenu();
    }

    private void processReportUserMenuClick() {
        showActionBarProgress(false);
        // The reply arrives in onServerAction(GetReportUserReasonsAction), registered in onStart.
        getApplication().getNetworkManager().requestReportUserReasons(user.getId());
    }


    protected abstract void initViews();

    protected void initManagers() {
        eventBus = getApplication().getEventBus();
        userManager = getApplication().getUserManager();
    }

    @Override
    public int getActionBarTitleView()
    {
        return R.layout.action_bar_title_without_menu;
    }

    /**
     * Local friend list change; the server reply then comes to onServerAction(AddFavouriteAction).
     */
    public void onEvent(BusEventAddToFavorites event) {
        userManager.addFriend(user);
    }

    public void onEvent(BusEventRemoveFromFavorites event) {
        userManager.removeFriend(user);
    }

    protected void showMessage(int messageId) {
        String message = getResources().getString(messageId);
        showMessage(message);
    }
    protected void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The toast text follows isFriend after the reply, not which action arrived, so the add and
     * remove handlers share onFavoriteStateChanged.
     */
    protected void onServerAction(AddFavouriteAction addFavouriteAction) {

        if (addFavouriteAction.isSuccess()) {
            onFavoriteStateChanged(userManager.isFriend(user));
        }
    }

    protected void onFavoriteStateChanged(boolean isFavorite) {

        if (isFavorite) {
            showMessage(R.string.added_to_favorites);
        } else {
            showMessage(R.string.removed_from_fvorites);
        }
    }
    
    private void onServerAction(RemoveFavouriteAction removeFavouriteAction) {

        if (removeFavouriteAction.isSuccess()) {
            onFavoriteStateChanged(userManager.isFriend(user));
        }
    }

    /**
     * Only a reply for the displayed user's id reloads it from UserManager; the UI update is
     * posted to the UI thread, and progress is hidden on both success and failure.
     */
    private void onServerAction(ProfileAction action)
    {
        if(action.isSuccess())
        {
            if(user != null && user.getId().equals(action.getUserId()))
            {
                user = getApplication().getUserManager().findUserById(user.getId());
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateUserProfileInfo();
                    }
                });
            }
        }
        else
        {
            onUserProfileInfoFailed();
        }
        hideActionBarProgress();
    }

    private void onRPCAction(SendWinkAction sendWinkAction) {

        // On success the vCard is marked winked before subclasses are told through
        // onWinkStateChanged.
        if (sendWinkAction.getResponse().getResult().getStatus() == RPCResult.Status.SUCCESS) {
            user.getVCard().setWinked(true);
            onWinkStateChanged(true);
            showMessage(R.string.wink_sent_content);
        } else {
            onWinkStateChanged(false);
            showMessage(R.string.wink_not_sent_content);
        }
    }

    public void onEvent(BusEventSendWink event) {
        getApplication().getNetworkManager().sendWink(user);
    }

    public void onEvent(BusEventSendMessage event) {
        fragmentMediator.communicateWithUser(user);
    }

    protected void onWinkStateChanged(boolean isWink) {
        // For overriding in subclasses
    }

    protected abstract void setActionsAvailable(boolean actionsAvailable);

    /**
     * Space the content reserves so the bottom menu does not cover it.
     */
    protected int getFooterDummyHeight()
    {
        return fragmentMediator.getBottomMenuHeight();
    }
    /**
     * Rebuilds views with the refreshed user, then starts preloading its images; onStop stops
     * those preloads.
     */
    protected void updateUserProfileInfo()
    {
        init();
        userImagePreloader.loadUser(user);
    }
    protected void onUserProfileInfoFailed()
    {
    }

    /**
     * Returns 0 when the vCard is missing or the user is neither online nor recently online;
     * online wins when both flags are set.
     */
    protected int getOnlineStatusResId()
    {
        int resId = 0;
        if (user != null && user.getVCard() != null)
        {
            VCard vCard = user.getVCard();
            if (vCard.isOnline())
            {
                resId = R.drawable.ic_status_online;
            }
            else if (vCard.isRecentlyOnline())
            {
                resId = R.drawable.ic_status_recently_online;
            }
            else
            {
                resId = 0;
            }
        }
        return resId;
    }

    @Override
    public ActionBarContainer getActionBarContainer()
    {
        final ActionBarContainer actionBarContainer = super.getActionBarContainer();
        int statusResId = getOnlineStatusResId();
        // Zero means no status icon, so the container is returned unchanged.
        if (statusResId != 0)
        {
            actionBarContainer.setDrawableRight(getResources().getDrawable(statusResId));
        }
        return actionBarContainer;
    }
}
