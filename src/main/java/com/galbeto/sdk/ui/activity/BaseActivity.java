/*
 * Shared base for the SDK's activities. It inflates the subclass layout, binds the application's
 * dialog helper and Facebook helpers, and toggles a progress view that can also disable every view
 * in the window. Two flags, isActivityEnabled and isProgressShown, hold that progress state; they
 * are saved in onSaveInstanceState, read back in onCreate and reapplied in onStart. Progress
 * events are subscribed from onStart to onStop, while connection and maintenance events are
 * subscribed only between onResume and onPause. Back presses may be intercepted by an optional
 * BackPressListener.
 */
package com.galbeto.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventAppOnMaintenance;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventConnectionChange;
import com.galbeto.sdk.manager.PreferenceManager;
import com.galbeto.sdk.ui.DialogHelper;
import com.galbeto.sdk.util.Debug;
import com.galbeto.sdk.util.Utils;
import com.galbeto.sdk.util.WidgetUtil;
import com.facebook.UiLifecycleHelper;

public abstract class BaseActivity extends ActionBarActivity {

    private final String TAG = "BaseActivity";

    private static final String ACTIVITY_STATUS = "ACTIVITY_STATUS";
    private static final String PROGRESS_STATUS = "PROGRESS_STATUS";

    protected DatingApplication application;
    protected PreferenceManager preferenceManager;
    protected ActionBar actionBar;
    protected View progressView;
    /**
     * True while the window's views and menu items are enabled. It changes through
     * setActivityEnabled, except for the temporary reset in checkActivityStatus and the restore in
     * checkState.
     */
    protected boolean isActivityEnabled = true;
    protected boolean isProgressShown;
    /**
     * Starts true and is flipped by onResume and onPause; read through isActivityResumed.
     */
    private boolean resumed = true;
    protected BackPressListener backPressListener;
    private DialogHelper dialogHelper;
    private UiLifecycleHelper fbUiHelper;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout is set first so later lookups such as R.id.progress_bar can find their views.
        setContentView(getLayoutId());
        Utils.checkMainActivity(this);
        Utils.checkResources(this);

        application = (DatingApplication) getApplication();
        dialogHelper = application.getDialogHelper();
        // The dialog helper is one application-wide instance, pointed at this activity here and
        // again in onStart, so it follows the activity started last.
        dialogHelper.setActivity(this);
        preferenceManager = application.getPreferenceManager();
        application.getFacebookManager().initActivity(this);
        fbUiHelper = new UiLifecycleHelper(this, application.getFacebookManager().getStatusCallback());
        fbUiHelper.onCreate(savedInstanceState);
        // Saved flags are restored before initActionBar. In this class its hideActionBarProgress
        // changes nothing while progressView is null, so the restored state carries through to
        // onStart.
        checkState(savedInstanceState);
        initActionBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to both the Facebook lifecycle helper and the application's Facebook manager.
        fbUiHelper.onActivityResult(requestCode, resultCode, data);
        application.getFacebookManager().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fbUiHelper.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        registerEventBusOnResume();
        fbUiHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        unregisterEventBusOnPause();
        fbUiHelper.onPause();
    }

    protected void unregisterEventBusOnPause() {
        // Drops only the two event types registered in onResume; progress events stay subscribed
        // until onStop's unregister(this).
        application.getEventBus().unregister(this, BusEventConnectionChange.class, BusEventAppOnMaintenance.class);
    }

    @Override
    protected void onStop() {
        super.onStop();
        application.getEventBus().unregister(this);
        fbUiHelper.onStop();
    }

    protected void registerEventBusOnResume() {
        application.getEventBus().register(this, BusEventConnectionChange.class, BusEventAppOnMaintenance.class);
    }

    public void onEvent(BusEventChangeProgressVisibility event) {
        switch (event.getState()) {
            case SHOW_PROGRESS_DISABLED_UI:
                showActionBarProgress(false);
                break;
            case SHOW_PROGRESS_ENABLED_UI:
                showActionBarProgress(true);
                break;
            case HIDE_PROGRESS:
                hideActionBarProgress();
                break;
        }
    }

    @Override
    protected void onStart() {
        application.getEventBus().register(this, BusEventChangeProgressVisibility.class);
        super.onStart();
        dialogHelper.setActivity(this);
        // Reapplies the restored or current progress state each time the activity becomes visible.
        checkActivityStatus();
        application.getNetworkManager().requestMinAppVersion();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(isActivityEnabled);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    protected void initActionBar() {
        actionBar = getSupportActionBar();
        hideActionBarProgress();
    }

    protected void initProgressView() {
        progressView = findViewById(R.id.progress_bar);
    }

    private void checkActivityStatus() {
        if (isProgressShown) {
            // isActivityEnabled is forced to true first so that setActivityEnabled sees a change
            // and actually updates the views. Example: restored enabled=false and progress=true;
            // enabled becomes true, then showActionBarProgress(false) disables the window and sets
            // it back to false.
            boolean enabled = isActivityEnabled;
            isActivityEnabled = true;
            showActionBarProgress(enabled);
        } else {
            hideActionBarProgress();
        }
    }

    public final boolean isDualPane() {
        return isLandscape() && (isLarge() || isXLarge());
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == 2;
    }

    public boolean isXLarge() {
        return getResources().getBoolean(R.bool.isXLarge);
    }

    public boolean isLarge() {
        return getResources().getBoolean(R.bool.isLarge);
    }

    public void onEvent(BusEventConnectionChange event) {
        // Network state is queried from the manager rather than read from the event. The shared
        // connection_lost tag lets a later connected event close the non-cancelable dialog and
        // reconnect sockets.
        boolean isNetworkConnected = application.getNetworkManager().checkNetworkStatus();
        if (isNetworkConnected) {
            getDialogHelper().hideDialog("connection_lost");
            application.getNetworkManager().connectSockets();
        } else {
            getDialogHelper().showProgressDialogNotCancelable("connection_lost",
                    getString(R.string.notification_network_connection_lost));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so they land in the bundle that checkState reads back in onCreate.
        outState.putBoolean(ACTIVITY_STATUS, isActivityEnabled);
        outState.putBoolean(PROGRESS_STATUS, isProgressShown);
        super.onSaveInstanceState(outState);
        fbUiHelper.onSaveInstanceState(outState);
    }

    private void checkState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isActivityEnabled = savedInstanceState.getBoolean(ACTIVITY_STATUS);
            isProgressShown = savedInstanceState.getBoolean(PROGRESS_STATUS);
        }
    }

    public void showActionBarProgress(boolean setActivityEnabled) {
        // The progress view is looked up lazily on first show, unless a subclass has already
        // called initProgressView.
        if (progressView == null) {
            initProgressView();
        }
        progressView.setVisibility(View.VISIBLE);
        setActivityEnabled(setActivityEnabled);
        isProgressShown = true;
        Debug.logD("Progress", "showActionBarProgress");
    }

    public void hideActionBarProgress() {
        // While progressView is still null, hiding changes nothing and leaves both flags as they
        // were.
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
            setActivityEnabled(true);
            isProgressShown = false;
            Debug.logD("Progress", "hideActionBarProgress");
        }
    }

    protected void setActivityEnabled(boolean isEnabled) {
        // Acts only on a change, walking down from the window root so every child view follows the
        // flag. onPrepareOptionsMenu applies the same flag to menu items.
        if (isActivityEnabled != isEnabled) {
            isActivityEnabled = isEnabled;
            View rootView = getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
            WidgetUtil.setViewGroupEnabled((ViewGroup) rootView, isEnabled);
        }
    }

    public DialogHelper getDialogHelper() {
        return dialogHelper;
    }

    public void onEvent(BusEventAppOnMaintenance event) {
        dialogHelper.showMaintenanceError();
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    public void setBackPressListener(BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    public void removeBackPressListener() {
        backPressListener = null;
    }

    @Override
    public void onBackPressed() {
        // A listener returning true consumes the press; with no listener, or a false return,
        // default handling runs.
        if (backPressListener == null || !backPressListener.onBackPressed()) {
            super.onBackPressed();
        }
    }


    public static interface BackPressListener {

        /**
         * @return true if event handled, false otherwise
         */
        public boolean onBackPressed();

    }

}
