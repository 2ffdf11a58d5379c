/*
 * Gates, requests and routes remarketing banners per placement. requestBanner sends a request to
 * the network manager only when the placement is enabled and registration is more than half an
 * hour old. onServerAction decodes each banner's HTML, rebuilds its URL and drops banners without
 * a URL. It then either keeps the logout list for later or binds the list to the requesting
 * container, and failures go to onResponseFailed. onBannerClick opens the banner URL in a browser
 * with the app's network headers.
 */
package com.galbeto.sdk.remarketing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.ui.dialog.RemarketingDialog;
import com.galbeto.sdk.util.Debug;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tn.phoenix.api.actions.RemarketingBannerAction;
import tn.phoenix.api.data.BannerListData;
import tn.phoenix.api.data.RemarketingBanner;
import tn.phoenix.api.data.ServerResponse;

public class RemarketingManager {
    private static RemarketingManager instance;

    /**
     * Each zone string is sent to the server, and onServerAction compares it against
     * action.getZone().
     */
    public enum RemarketingPlacement {
        SEARCH("mobApp_search"),
        PROFILE("mobApp_profile"),
        MENU("mobApp_menu"),
        SETTINGS("mobApp_settings"),
        LOGOUT("mobApp_logout"),
        VIEW_PROFILE("mobApp_viewProfile");

        private String zone;

        RemarketingPlacement(String zone) {
            this.zone = zone;
        }

        public String getZone() {
            return this.zone;
        }
    }

    /**
     * Holds the most recent non-empty logout response until the next one replaces it; nothing here
     * clears it.
     */
    private BannerListData logoutBannerListData;
    protected List<RemarketingPlacement> availablePlacements;

    private final int LEFT_MENU_BANNERS_INTERVAL = 3;
    private final int SEARCH_BANNERS_INTERVAL = 15;

    private final float BANNER_WIDTH_REDUCTION = 0.1f;

    private final long HALF_HOUR = 1000 * 60 * 30;

    private DatingApplication application;
    private int bannerWidth;

    public RemarketingManager(Context context) {
        availablePlacements = new ArrayList<RemarketingPlacement>();
        application = (DatingApplication)context.getApplicationContext();
        initPlacements(availablePlacements);
        initBannerContentWidth();
        application.getNetworkManager().registerServerAction(this, RemarketingBannerAction.class);
    }

    public static RemarketingManager getInstance(Context context) {
        if(instance == null) {
            instance = new RemarketingManager(context);
        }
        return instance;
    }

    private void initBannerContentWidth() {
        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        // The banner is 90 percent of the screen width; a 1080-pixel-wide display gives (int)(1080
        // × 0.9) = 972.
        bannerWidth = (int)((float)displayMetrics.widthPixels * (1f - BANNER_WIDTH_REDUCTION));
    }

    /**
     * SETTINGS is not added here, so it reports as unavailable unless a subclass overriding this
     * adds it.
     */
    protected void initPlacements(List<RemarketingPlacement> availablePlacements) {
        availablePlacements.add(RemarketingPlacement.SEARCH);
        availablePlacements.add(RemarketingPlacement.PROFILE);
        availablePlacements.add(RemarketingPlacement.VIEW_PROFILE);
        availablePlacements.add(RemarketingPlacement.LOGOUT);
        availablePlacements.add(RemarketingPlacement.MENU);
    }

    public void requestBanner(final IRemarketingBannerContainer bannerContainer, RemarketingPlacement placement, String userId) {
        // An unavailable placement makes this a silent no-op, and the container is never called.
        if(isBannersAvailable(placement)) {
            application.getNetworkManager().requestRemarketingBanner(placement.getZone(), userId, bannerWidth, bannerContainer);
        }
    }

    public void requestBanner(final IRemarketingBannerContainer bannerContainer, RemarketingPlacement placement) {
        if(isBannersAvailable(placement)) {
            application.getNetworkManager().requestRemarketingBanner(placement.getZone(), application.getUserManager().getCurrentUserId(), bannerWidth, bannerContainer);
        }
    }

    public void onServerAction(RemarketingBannerAction action) {
        boolean isActionProcessedSeccessfully = false;

        // A null response, a non-success status or a null list all skip straight to
        // onResponseFailed.
        if(action.getResponse() != null && action.getResponse().getStatus() == ServerResponse.Status.SUCCESS && action.getResponse().getData().getBannersList() != null) {
            // Decoding must come first: it sets each URL from the raw data, and
            // removeBrokenBanners then drops those left empty from the same list the container
            // receives.
            processReceivedBanners(action);
            removeBrokenBanners(action);

            // A list emptied by the filtering counts as a failure.
            if(!action.getResponse().getData().getBannersList().isEmpty()) {

                if(RemarketingPlacement.LOGOUT.getZone().equals(action.getZone())) {
                    logoutBannerListData = action.getResponse().getData();
                } else {
                    IRemarketingBannerContainer container = (IRemarketingBannerContainer)action.getBannerContainer();
                    container.bindBannerData(action.getResponse().getData());
                }

                isActionProcessedSeccessfully = true;
            }
        }

        if(!isActionProcessedSeccessfully) {
            onResponseFailed(action);
        }
    }

    protected void onResponseFailed(RemarketingBannerAction action) {
        // Only dialog containers are closed on failure, so a dialog never stays open with no
        // banner; view containers keep whatever they showed before.
        if(action.getBannerContainer() instanceof  DialogFragment) {
            RemarketingDialog dialog = (RemarketingDialog)action.getBannerContainer();
            dialog.dismiss();
        }
    }

    public BannerListData getLogoutBannerListData() {
        return logoutBannerListData;
    }
    private void removeBrokenBanners(RemarketingBannerAction action) {
        List<RemarketingBanner> banners = action.getResponse().getData().getBannersList();
        Iterator<RemarketingBanner> bannerIterator = banners.iterator();
        while(bannerIterator.hasNext()) {
            RemarketingBanner banner = bannerIterator.next();
            String bannerUrl = banner.getUrl();
            if(TextUtils.isEmpty(bannerUrl)) {
                bannerIterator.remove();
            }
        }
    }

    private void processReceivedBanners(RemarketingBannerAction action) {
        List<RemarketingBanner> banners = action.getResponse().getData().getBannersList();
        for (RemarketingBanner banner : banners) {
            // The html field arrives Base64-encoded and is replaced in place with its UTF-8 text.
            // If decoding to a string throws, the error is logged and html stays encoded.
            byte[] dataHtml = Base64.decode(banner.html, Base64.DEFAULT);
            try {
                banner.html = new String(dataHtml, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Debug.logE(getClass().getName(), e.getMessage());
            }

            // Strips every backslash from the raw URL, so an escaped \/ becomes /.
            banner.setUrl("" + banner.getRaw().url.replace("\\", ""));
        }
    }

    public boolean isBannersAvailable(RemarketingPlacement placement) {
        return isHalfHourPassed() && availablePlacements.contains(placement);
    }

    public boolean isBannerPlacementPresent(RemarketingPlacement placement) {
        return availablePlacements.contains(placement);
    }

    public int getSearchBannersInterval() {
        return SEARCH_BANNERS_INTERVAL;
    }

    public boolean isHalfHourPassed() {
        long regTime = application.getPreferenceManager().getRegistrationTime();
        // HALF_HOUR is 1,800,000 ms. Twenty minutes after registration the difference is
        // 1,200,000, so this returns false.
        return (System.currentTimeMillis() - regTime) > HALF_HOUR;
    }

    public void onBannerClick(RemarketingBanner banner) {
        // The network manager's headers are copied so that removing two of them does not change
        // its own map. The rest go to the browser as Browser.EXTRA_HEADERS.
        Map<String, String> headers = new HashMap<String, String>(application.getNetworkManager().getHeaders());
        headers.remove("App-Marker");
        headers.remove("X-Requested-With");

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getUrl()));

        Bundle bundle = new Bundle();
        for(String key: headers.keySet()) {
            bundle.putString(key, headers.get(key));
        }

        intent.putExtra(Browser.EXTRA_HEADERS, bundle);
        // NEW_TASK is needed because the activity starts from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    public boolean isSideMenuBannerAvailable() {
        // Only every third login index qualifies: 0, 3 and 6 pass, while 4 gives 4 % 3 = 1 and
        // returns false.
        boolean isLoginIndexForRemarketing = (application.getPreferenceManager().getLoginIndex() % LEFT_MENU_BANNERS_INTERVAL) == 0;
        return isLoginIndexForRemarketing && isBannersAvailable(RemarketingPlacement.MENU);
    }
}
