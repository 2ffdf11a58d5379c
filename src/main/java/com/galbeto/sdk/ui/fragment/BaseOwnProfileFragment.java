/*
 * Runs the user's own profile screen and leaves the profile widgets, how changes are saved and
 * what happens after login to subclasses. When the activity is created it inflates the layout. If
 * profile property values are already loaded it builds the UI at once; otherwise it shows
 * action-bar progress and subscribes to the current-user-info event. Every fifth login it may
 * request a remarketing banner, which arrives later through `bindBannerData`. While started it
 * listens for gesture events and records a page view, and on stop it asks the subclass to save
 * changes before unregistering from the bus.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.BusEventGestureDetected;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.ProfileProperty;
import com.galbeto.sdk.remarketing.BannerImageView;
import com.galbeto.sdk.remarketing.IRemarketingBannerContainer;
import com.galbeto.sdk.remarketing.RemarketingManager;

import tn.phoenix.api.data.BannerListData;

public abstract class BaseOwnProfileFragment extends BaseContentFragment implements IRemarketingBannerContainer {
    private static final String OWN_PROFILE_TAG = "own_profile_fragment";

    private BannerImageView remarketingBanner;

    @Override
    public void onActivityCreated(Bundle b) {
        setHasOptionsMenu(true);
        super.onActivityCreated(b);

        // The layout id goes through the overridable `getLayoutId`, so a subclass can swap the
        // layout while keeping this setup sequence.
        injectViewById(getLayoutId());

        // With no property values yet, `init` is not called here, and the screen waits for the
        // current-user-info event that is subscribed to below.
        if (ProfileProperty.getValuesSize() > 0) {
            init();
        } else {
            showActionBarProgress(false);
            getApplication().getEventBus().register(this, BusEventCurrentUserInfoReceived.class);
        }
        // The banner is requested only when the login index is a multiple of 5. For example, index
        // 10 requests it and index 7 does not.
        if(getApplication().getPreferenceManager().getLoginIndex() % 5 == 0)
            showRemarketingBanner();
        setFooterDummyHeight();
    }

    /**
     * The banner view is looked up before the request is made, so the asynchronous
     * `bindBannerData` callback has a target. When the PROFILE placement has no banners, the field
     * stays null and incoming data is ignored.
     */
    protected void showRemarketingBanner() {
        RemarketingManager manager = getApplication().getRemarketingManager();
        if (manager.isBannersAvailable(RemarketingManager.RemarketingPlacement.PROFILE)) {
            remarketingBanner = (BannerImageView) getView().findViewById(R.id.remarketing_banner);
            manager.requestBanner(this, RemarketingManager.RemarketingPlacement.PROFILE);
        }
    }
    
    /**
     * Sets the spacer at the bottom to the height of the bottom menu so content is not hidden
     * behind it. Layouts without `footer_dummy` skip this step.
     */
    private void setFooterDummyHeight(){
        View footerDummy = getView().findViewById(R.id.footer_dummy);
        if(footerDummy != null){
            footerDummy.getLayoutParams().height = getApplication().getFragmentMediator().getBottomMenuHeight();
            footerDummy.requestLayout();
        }
    }

    @Override
    public void bindBannerData(BannerListData bannerData) {
        if(remarketingBanner != null)
            remarketingBanner.bindBannerData(bannerData);
    }

    protected int getLayoutId() {
        return R.layout.fragment_own_profile;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This subscription is made on every start and paired with the unregister in `onStop`.
        getApplication().getEventBus().register(this, BusEventGestureDetected.class);

        getApplication().getTrackingManager().trackPageView(GATracking.Pages.PROFILE_SELF);
    }


    @Override
    public void onStop() {
        super.onStop();
        saveChanges();
        getApplication().getEventBus().unregister(this);
    }

    /**
     * The base login handling runs first, and then the subclass refreshes its user data.
     */
    @Override
    public void onEvent(BusEventLogin event) {
        super.onEvent(event);
        onUserInfoReceived();
    }

    protected void init() {
        getFragmentMediator().showBottomMenuNavigation();
        initUI();

    }

    protected void showMessage(int strResId) {
        Toast.makeText(getActivity(), strResId, Toast.LENGTH_SHORT).show();
    }


    protected abstract void initUI();

    protected abstract void onUserInfoReceived();

    /**
     * there's must be checked if any changes happened
     */
    protected abstract void saveChanges();

}
