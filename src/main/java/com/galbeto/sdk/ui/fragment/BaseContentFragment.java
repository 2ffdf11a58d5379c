/*
 * Base for main content screens: it inflates a shared shell layout, whose stub subclasses fill
 * through injectViewById, and registers itself as the main activity's current content fragment.
 * When the activity is created, or later when a version check passes, checkLogin picks a way to
 * recover a missing login: reuse a live server session, restore a Google Plus login, or post a
 * Facebook login event and open the auth screen. The current user is stored in the saved state and
 * put back in restoreState. Bus subscriptions are paired between onResume and onPause, and server
 * action listening between onStart and onStop. The options menu is cleared while the left menu is
 * visible and rebuilt when the side menu changes.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventShowNotification;
import com.galbeto.sdk.events.BusEventSideMenuStateChanged;
import com.galbeto.sdk.events.BusEventSomethingWentWrong;
import com.galbeto.sdk.events.BusEventTryFacebookLogin;
import com.galbeto.sdk.events.BusEventUpdateActionBarTitle;
import com.galbeto.sdk.manager.BaseLeftMenuManager;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.ui.activity.BaseActivity;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.animation.ActionBarContainer;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.actions.VersionCheckAction;

public abstract class BaseContentFragment extends BaseFragment {

    /**
     * Bundle key for the parcelled current user written in onSaveInstanceState and read in
     * restoreState.
     */
    private final static String EXTRAS_CURRENT_USER_KEY = "current_user_key";

    protected FragmentManager fragmentManager;
    private MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Child manager for fragments nested inside this screen, as opposed to the activity's
        // manager used in removeCurrentFragmentFromBackStack.
        this.fragmentManager = getChildFragmentManager();
        // Clears any progress indicator left shown; this relies on the application field that
        // BaseFragment sets in onAttach.
        hideActionBarProgress();
    }

    /**
     * Fills the base_content_pane stub of fragment_base with the given layout; it needs the view
     * from onCreateView, and calling it earlier throws NullPointerException.
     */
    protected final void injectViewById(int layoutId) throws NullPointerException {
        ViewStub contentPane = (ViewStub) getView().findViewById(R.id.base_content_pane);
        contentPane.setLayoutResource(layoutId);
        contentPane.inflate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so restoreState can put the user back into the user manager after recreation;
        // nothing is written when there is no current user.
        User currentUser = getApplication().getUserManager().getCurrentUser();
        if (currentUser != null) {
            outState.putParcelable(EXTRAS_CURRENT_USER_KEY, currentUser);
        }

        super.onSaveInstanceState(outState);
    }

    /*
        Attention! You must to override this method for set correct tag for fragment
     */
    @Override
    public String getTagForFragment() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Shell layout holding the base_content_pane stub that subclasses fill.
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // BaseFragment.init has already set activity; the MainActivity cast throws if the host is
        // another activity.
        this.activity = (BaseActivity) getActivity();
        mainActivity = (MainActivity) activity;
        mainActivity.showActionBar();

        if (needSetFragmentAsCurrentContent()) {
            mainActivity.setCurrentContentFragment(this);

            // While a version check is still needed, the login check is left to onServerAction, so
            // it only runs once the version is valid.
            if (!getApplication().getNetworkManager().needCheckAppVersion()) {
                checkLogin();
            }
        }

        // Runs after checkLogin above, so that check sees the user manager before any saved user
        // is put back.
        restoreState(savedInstanceState);

        // rootView is optional in subclass layouts; when present, a long press opens the profile
        // remarketing dialog.
        ViewGroup rootView = (ViewGroup) getView().findViewById(R.id.rootView);
        if (rootView != null) {
            rootView.setLongClickable(true);
            rootView.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Subclasses return false to skip becoming current content, login checks, title updates and
     * push intent handling.
     */
    protected boolean needSetFragmentAsCurrentContent() {
        return true;
    }

    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRAS_CURRENT_USER_KEY)) {
                User user = savedInstanceState.getParcelable(EXTRAS_CURRENT_USER_KEY);
                getApplication().getUserManager().setCurrentUser(user);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeated on resume so that returning to this screen makes it current again and refreshes
        // the action bar title.
        if (needSetFragmentAsCurrentContent()) {
            mainActivity.setCurrentContentFragment(this);

            getApplication().getEventBus().post(new BusEventUpdateActionBarTitle());
        }

        // Only these four event classes are registered, and onPause unregisters the same four.
        getApplication().getEventBus()
                .register(this, BusEventLogin.class, BusEventSomethingWentWrong.class,
                        BusEventShowNotification.class, BusEventSideMenuStateChanged.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        getApplication().getEventBus().unregister(this, BusEventLogin.class,
                BusEventSomethingWentWrong.class, BusEventShowNotification.class,
                BusEventSideMenuStateChanged.class);
    }

    /**
     * Closes the dialog tagged "Connection" that showConnectionDialog opened, clears progress, and
     * for current content lets the activity handle a pending push intent.
     */
    public void onEvent(BusEventLogin event) {
        getDialogHelper().hideDialog("Connection");
        hideActionBarProgress();

        if (needSetFragmentAsCurrentContent()) {
            checkForPushIntent();
        }
    }

    public void onEvent(BusEventSomethingWentWrong event) {
        getDialogHelper().showDefaultError();
    }

    protected void showConnectionDialog() {
        getDialogHelper().showProgressDialogNotCancelable(
                "Connection",
                getString(R.string.notification_connecting));
    }

    @Override
    public void onStart() {
        super.onStart();

        // VersionCheckAction results reach onServerAction only between onStart and onStop.
        getApplication().getNetworkManager().registerServerAction(this, VersionCheckAction.class);
    }

    @Override
    public void onStop() {
        super.onStop();

        getApplication().getNetworkManager().unregisterServerAction(this, VersionCheckAction.class);
    }

    /**
     * Does nothing when logged in with a current user or while reconnecting. Otherwise a live
     * session requests the user info, a Google Plus login is restored, and failing both a Facebook
     * login event is posted if one exists; in that last branch the auth activity is opened in
     * every case.
     */
    protected void checkLogin() {
        NetworkManager networkManager =
                ((DatingApplication) activity.getApplication()).getNetworkManager();
        User currentUser =
                ((DatingApplication) activity.getApplication()).getUserManager().getCurrentUser();

        // Being logged in needs both the network manager's flag and a non-null current user.
        boolean notLoggedIn = !networkManager.isLoggedIn() || currentUser == null;
        if (notLoggedIn) {

            if (!networkManager.isReconnecting()) {
                ServerSession session = getApplication().getNetworkManager().getPhoenixSession();

                if (session != null && session.isAlive()) {
                    showConnectionDialog();

                    getApplication().getNetworkManager().requestCurrentUserInfo(true);
                } else if (getApplication().getGooglePlusManager().isLoggedInByGPlus()) {
                    showConnectionDialog();

                    getApplication().getGooglePlusManager().restoreGPlusLogin();
                } else {
                    if (getApplication().getFacebookManager().isLoggedInByFb()) {
                        showConnectionDialog();
                        // Posted sticky, so a subscriber that registers later still receives it.
                        getApplication().getEventBus()
                                .postSticky(new BusEventTryFacebookLogin());
                    }

                    //User is not logged in! Show Auth activity!
                    getFragmentMediator().showAuthActivity();
                }
            }
        }
    }

    /**
     * Runs the deferred login check only for a valid version and only on screens that act as
     * current content.
     */
    public void onServerAction(VersionCheckAction action) {
        if (getApplication().getNetworkManager().isValidAppVersion(action)
                && needSetFragmentAsCurrentContent()) {
            checkLogin();
        }
    }

    /*
    Pls override this method instead of onCreateOptionsMenu
     */
    protected void createOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Final so every screen gets the left menu rule; subclasses build their items in
     * createOptionsMenu.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        BaseLeftMenuManager leftMenuManager = getApplication().getLeftMenuManager();
        if (leftMenuManager.isMainMenuVisible()) {
            menu.clear();
        } else {
            createOptionsMenu(menu, inflater);
        }
    }

    public void onEvent(BusEventSideMenuStateChanged event) {
        // Invalidation calls onCreateOptionsMenu again, so the menu is cleared or rebuilt to match
        // the new side menu state.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Uses the activity's fragment manager, not the child one, and does nothing when the fragment
     * is detached; commit does not run the removal at once.
     */
    protected void removeCurrentFragmentFromBackStack() {
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            trans.remove(this);
            trans.commit();
        }
    }

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (getApplication().getRemarketingManager().isBannersAvailable(
                    RemarketingManager.RemarketingPlacement.PROFILE)) {
                getApplication().getDialogHelper().showRemarketingDialog(
                        RemarketingManager.RemarketingPlacement.PROFILE,
                        getApplication().getUserManager().getCurrentUserId());
            }
            // Returns true to consume the long press even when no dialog is shown.
            return true;
        }
    };

    /**
     * Called only from the login event, and only for current content screens.
     */
    private void checkForPushIntent() {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.tryProcessPushIntent(mainActivity.getIntent());
    }

    /**
     * Builds a new container on each call from the title layout and title, both of which
     * subclasses can override.
     */
    public ActionBarContainer getActionBarContainer() {
        return new ActionBarContainer(getActionBarTitleView(), getTitle());
    }
}
