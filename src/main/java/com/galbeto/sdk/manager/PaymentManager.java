/*
 * Keeps the payment page URL that the server returns for each paid feature and answers whether a
 * feature is locked. Each login requests the payment zones. onServerAction then stores or removes
 * one URL per feature, derives the user's paid state from the side-menu and settings banners,
 * updates the stored login index for the first-to-be-read feature and posts bus events. A stored
 * URL means the feature sits behind payment, which isPaymentUrlExist, isWhoLikedMeAvailable and
 * viewPhotoIsForbidden check. showPaymentPage turns a stored or given zone URL into a full mobile
 * URL and opens the payment screen, and logout clears every stored URL.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.events.BusEventPaymentSuccess;
import com.galbeto.sdk.events.BusEventPaymentZonesReceived;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.ui.fragment.PaymentFragmentWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tn.phoenix.api.actions.PaymentZoneAction;
import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.PhotoLevel;
import tn.phoenix.api.data.SplitType;
import tn.phoenix.api.data.payment.BehaviourBannerData;
import tn.phoenix.api.data.payment.CommunicationBannerData;
import tn.phoenix.api.data.payment.PaymentZoneData;

public class PaymentManager {

    /**
     * Each feature carries the zone key under which its URL is kept in paymentZoneUrls; no two
     * features share a key.
     */
    public enum PaidFeature {
        MAIL_COMPOSE("userprofile_uptowrite"),
        MAIL_READ("userprofile_uptoread"),
        CHAT_PRIVATE("userprofile_communbanner"),
        VIEW_BIG_PHOTO("userprofile_bigphoto"),
        SEARCH("search"),
        SIDE_MENU("sidebar_communbanner"),
        MY_SETTINGS("mysettings_upstatus"),
        LOOKING_FOR("userprofile_lookingfor"),
        WHO_LIKED_ME("who_liked_me"),
        SAFE_MODE("safe_mode_full"),
        LIKE_OR_NOT("like_or_not"),
        SHOW_SEXY_PHOTOS("show_sexy_photos"),
        PLAY_FULL_MEMBERSHIP("full_member"),
        PLAY_PROMOTE("top_in_like_gallery"),
        PLAY_SPECIAL_DELIVERY("special_delivery"),
        USER_PROFILE_MORE_PHOTO("userprofile_morephoto"),
        PLAY_NO_ADS("disable_adds"),;

        private final String phoenixZone;

        PaidFeature(final String phoenixZone) {
            this.phoenixZone = phoenixZone;
        }

        public String getPhoenixZone() {
            return phoenixZone;
        }
    }

    private static PaymentManager paymentManager;

    /**
     * Maps zone key to server action URL; a key is present only while the last successful response
     * had a non-empty action for it.
     */
    protected Map<String, String> paymentZoneUrls = new HashMap<String, String>();

    protected UserManager userManager;

    private TrackingManager trackingManager;

    private DatingApplication application;

    /**
     * Index of the photo left viewable in viewPhotoIsForbidden: with 0, the first photo is never
     * forbidden.
     */
    private final int FREE_TO_VIEW_PHOTO_INDEX = 0;

    protected List<PaidFeature> paidFeatures;

    /**
     * Fills the feature list, then registers for PaymentZoneAction results and for login and
     * logout events.
     */
    protected PaymentManager(Context context) {

        application = (DatingApplication) context.getApplicationContext();
        userManager = application.getUserManager();
        trackingManager = application.getTrackingManager();
        initFeatures();
        application.getNetworkManager().registerServerAction(this, PaymentZoneAction.class);
        application.getEventBus().register(this, BusEventLogin.class, BusEventLogout.class);
    }

    /**
     * Every login fetches the zones again; the reply arrives in onServerAction.
     */
    public void onEvent(BusEventLogin event) {
        application.getNetworkManager().requestPaymentZones();
    };

    public void onEvent(BusEventLogout event) {
        paymentZoneUrls.clear();
    };

    public static PaymentManager getInstance(Context context) {
        if (paymentManager == null) {
            paymentManager = new PaymentManager(context);
        }
        return paymentManager;
    }

    /**
     * A failed response changes nothing. A success rebuilds each feature URL: a banner with a
     * non-empty action puts it, and any other banner removes the key, so a banner missing from the
     * reply drops its old URL.
     */
    protected void onServerAction(PaymentZoneAction paymentZoneAction) {
        if (paymentZoneAction.isSuccess()) {
            PaymentZoneData paymentZoneData = paymentZoneAction.getResponse().getData();

            // Read before setPaid below, so that a change from unpaid to paid can be detected.
            boolean paidBefore = application.getUserManager().getCurrentUser().getVCard().isPaid();
            BehaviourBannerData behaviourBanner = paymentZoneData.getBehaviourBanner();

            if (behaviourBanner.getUserprofileMorephoto() != null && !TextUtils.isEmpty(behaviourBanner.getUserprofileMorephoto().getAction())) {
                paymentZoneUrls.put(PaidFeature.USER_PROFILE_MORE_PHOTO.getPhoenixZone(), behaviourBanner.getUserprofileMorephoto().getAction());
            } else {
                paymentZoneUrls.remove(PaidFeature.USER_PROFILE_MORE_PHOTO.getPhoenixZone());
            }

            if (behaviourBanner.getUserprofileCommunbanner() != null && !TextUtils.isEmpty(behaviourBanner.getUserprofileCommunbanner().getAction())) {
                paymentZoneUrls.put(PaidFeature.CHAT_PRIVATE.getPhoenixZone(), behaviourBanner.getUserprofileCommunbanner().getAction());
            } else {
                paymentZoneUrls.remove(PaidFeature.CHAT_PRIVATE.getPhoenixZone());
            }

            if (behaviourBanner.getUserprofileUptowrite() != null && !TextUtils.isEmpty(behaviourBanner.getUserprofileUptowrite().getAction())) {
                paymentZoneUrls.put(PaidFeature.MAIL_COMPOSE.getPhoenixZone(), behaviourBanner.getUserprofileUptowrite().getAction());
            } else {
                paymentZoneUrls.remove(PaidFeature.MAIL_COMPOSE.getPhoenixZone());
            }

            if (behaviourBanner.getUserprofileUptoread() != null && !TextUtils.isEmpty(behaviourBanner.getUserprofileUptoread().getAction())) {
                paymentZoneUrls.put(PaidFeature.MAIL_READ.getPhoenixZone(), behaviourBanner.getUserprofileUptoread().getAction());
            } else {
                paymentZoneUrls.remove(PaidFeature.MAIL_READ.getPhoenixZone());
            }

            if (behaviourBanner.getUserprofileBigphoto() != null && !TextUtils.isEmpty(behaviourBanner.getUserprofileBigphoto().getAction())) {
                paymentZoneUrls.put(PaidFeature.VIEW_BIG_PHOTO.getPhoenixZone(), behaviourBanner.getUserprofileBigphoto().getAction());
            } else {
                paymentZoneUrls.remove(PaidFeature.VIEW_BIG_PHOTO.getPhoenixZone());
            }

            if (behaviourBanner.getSearchBanner() != null && !TextUtils.isEmpty(behaviourBanner.getSearchBanner().getAction())) {
                paymentZoneUrls.put(PaidFeature.SEARCH.getPhoenixZone(), behaviourBanner.getSearchBanner().getAction());
            } else {
                paymentZoneUrls.remove(PaidFeature.SEARCH.getPhoenixZone());
            }

            if (behaviourBanner.getLikeOrNotBanner() != null && !TextUtils.isEmpty(behaviourBanner.getLikeOrNotBanner().getAction())) {
                paymentZoneUrls.put(PaidFeature.LIKE_OR_NOT.getPhoenixZone(), behaviourBanner.getLikeOrNotBanner().getAction());
            } else {
                paymentZoneUrls.remove(PaidFeature.LIKE_OR_NOT.getPhoenixZone());
            }

            if (behaviourBanner.getUserprofileLookingfor() != null && !TextUtils.isEmpty(behaviourBanner.getUserprofileLookingfor().getAction())) {
                paymentZoneUrls.put(PaidFeature.LOOKING_FOR.getPhoenixZone(), behaviourBanner.getUserprofileLookingfor().getAction());
            } else {
                paymentZoneUrls.remove(PaidFeature.LOOKING_FOR.getPhoenixZone());
            }

            if (behaviourBanner.getWhoLikedMeBanner() != null && !TextUtils.isEmpty(behaviourBanner.getWhoLikedMeBanner().getAction())) {
                paymentZoneUrls.put(PaidFeature.WHO_LIKED_ME.getPhoenixZone(), behaviourBanner.getWhoLikedMeBanner().getAction());
            } else {
                paymentZoneUrls.remove(PaidFeature.WHO_LIKED_ME.getPhoenixZone());
            }

            if (behaviourBanner.getSafeModeBanner() != null && !TextUtils.isEmpty(behaviourBanner.getSafeModeBanner().getAction())) {
                paymentZoneUrls.put(PaidFeature.SAFE_MODE.getPhoenixZone(), behaviourBanner.getSafeModeBanner().getAction());
            } else {
                paymentZoneUrls.remove(PaidFeature.SAFE_MODE.getPhoenixZone());
            }

            if (behaviourBanner.getShowSexyPhotosBanner() != null && !TextUtils.isEmpty(behaviourBanner.getShowSexyPhotosBanner().getAction())) {
                paymentZoneUrls.put(PaidFeature.SHOW_SEXY_PHOTOS.getPhoenixZone(), behaviourBanner.getShowSexyPhotosBanner().getAction());
            } else {
                paymentZoneUrls.remove(PaidFeature.SHOW_SEXY_PHOTOS.getPhoenixZone());
            }

            // Same put-or-remove rule as above, applied to the play banners.
            updateZone(behaviourBanner.getPlayFullMembershipBanner(), PaidFeature.PLAY_FULL_MEMBERSHIP);
            updateZone(behaviourBanner.getPlayPromoteBanner(), PaidFeature.PLAY_PROMOTE);
            updateZone(behaviourBanner.getPlayOutOfRunBanner(), PaidFeature.PLAY_SPECIAL_DELIVERY);
            updateZone(behaviourBanner.getPlayNoAdsBanner(), PaidFeature.PLAY_NO_ADS);

            // Besides computing the flag, this stores or removes the side-menu and settings URLs.
            boolean isPaid = getUserPaidState(paymentZoneData);
            application.getUserManager().getCurrentUser().getVCard().setPaid(isPaid);

            PreferenceManager preferenceManager = application.getPreferenceManager();
            // isFirstToBeReadFeatureAvailable reads the paid flag just set, so this block must
            // stay after setPaid. While the feature is off the index is 0, and the first response
            // that finds it on records the next login index. Example: with login index 6 it stores
            // 7, and later responses keep 7 until the feature goes off.
            if (!isFirstToBeReadFeatureAvailable()) {
                preferenceManager.setLoginIndexWithFirstToBeReadFeature(0);
            } else if (preferenceManager.getLoginIndexWithFirstToBeReadFeature() == 0) {
                preferenceManager.setLoginIndexWithFirstToBeReadFeature(preferenceManager.getLoginIndex() + 1);
            }

            application.getEventBus().postSticky(new BusEventPaymentZonesReceived());

            // Fires only on a change from false to true; a response that finds the user still paid
            // posts nothing more.
            if (isPaid && !paidBefore) {
                application.getEventBus().post(new BusEventPaymentSuccess());
            }
        }
    }

    /**
     * The user counts as paid unless the side-menu or settings action contains "membership"; with
     * neither banner present the result is true. Example: a side-menu action of /pay/membership/x
     * makes it false whatever the settings banner holds.
     */
    protected boolean getUserPaidState(PaymentZoneData paymentZoneData) {

        boolean isPaid = true;
        BehaviourBannerData behaviourBanner = paymentZoneData.getBehaviourBanner();

        if (behaviourBanner.getSidebarCommunbanner() != null && !TextUtils.isEmpty(behaviourBanner.getSidebarCommunbanner().getAction())) {
            String action = behaviourBanner.getSidebarCommunbanner().getAction();
            paymentZoneUrls.put(PaidFeature.SIDE_MENU.getPhoenixZone(), action);
            if (action.contains("membership")) {
                isPaid = false;
            }

        } else {
            paymentZoneUrls.remove(PaidFeature.SIDE_MENU.getPhoenixZone());
        }

        if (behaviourBanner.getMysettingsUpstatus() != null && !TextUtils.isEmpty(behaviourBanner.getMysettingsUpstatus().getAction())) {
            String action = behaviourBanner.getMysettingsUpstatus().getAction();
            paymentZoneUrls.put(PaidFeature.MY_SETTINGS.getPhoenixZone(), behaviourBanner.getMysettingsUpstatus().getAction());
            if (action.contains("membership")) {
                isPaid = false;
            }
        } else {
            paymentZoneUrls.remove(PaidFeature.MY_SETTINGS.getPhoenixZone());
        }

        return isPaid;
    }

    /**
     * Put-or-remove rule for one banner: a null banner or an empty action clears the feature's
     * key.
     */
    private void updateZone(CommunicationBannerData bannerData, PaidFeature paidFeature) {
        if (bannerData != null && !TextUtils.isEmpty(bannerData.getAction())) {
            paymentZoneUrls.put(paidFeature.getPhoenixZone(), bannerData.getAction());
        } else {
            paymentZoneUrls.remove(paidFeature.getPhoenixZone());
        }
    }

    protected String createPaymentUrl(String zoneUrl) {
        String paymentUrl = "";

        if (!zoneUrl.contains("http")) {
            paymentUrl = application.getNetworkManager().getPhoenixDomain();
        }

        paymentUrl += zoneUrl;
        paymentUrl = paymentUrl.replace("http://www.", "http://m.");
        paymentUrl = paymentUrl.replace("https://www.", "https://m.");
        return paymentUrl;
    }

    public void trackPaymentAction(GATracking.Label label) {
        application.getTrackingManager().trackEvent(GATracking.Category.PAYMENT, GATracking.Action.OPEN, label);

    }

    /**
     * True only when a URL is stored for the feature's zone, meaning the last successful response
     * had a non-empty action for it.
     */
    public boolean isPaymentUrlExist(PaidFeature paidFeature) {
        return paymentZoneUrls.get(paidFeature.getPhoenixZone()) != null;
    }

    /**
     * Fills paidFeatures with six of the enum's values in this order; the constructor calls it
     * before any response arrives.
     */
    protected void initFeatures() {
        paidFeatures = new ArrayList<PaidFeature>();
        paidFeatures.add(PaidFeature.MAIL_COMPOSE);
        paidFeatures.add(PaidFeature.MAIL_READ);
        paidFeatures.add(PaidFeature.CHAT_PRIVATE);
        paidFeatures.add(PaidFeature.VIEW_BIG_PHOTO);
        paidFeatures.add(PaidFeature.SEARCH);
        paidFeatures.add(PaidFeature.USER_PROFILE_MORE_PHOTO);
    }

    public void showPaymentPage(String zone, String uid) {
        String paymemtUrl = createPaymentUrl(zone);
        application.getFragmentMediator().showPhoenixPaymentPage(paymemtUrl, uid, PaymentFragmentWeb.InvocationPlace.OTHER);
    }

    public void showPaymentPage(String zone) {
        showPaymentPage(zone, null);
    }

    /**
     * Passes the stored URL straight on, so the feature needs a stored URL, because
     * createPaymentUrl calls contains on the zone.
     */
    public void showPaymentPage(PaidFeature paidFeature) {
        String zone = paymentZoneUrls.get(paidFeature.getPhoenixZone());
        showPaymentPage(zone, null);
    }

    public String getLookingForUrl() {
        if (isPaymentUrlExist(PaidFeature.LOOKING_FOR)) {
            return paymentZoneUrls.get(PaidFeature.LOOKING_FOR.getPhoenixZone());
        } else {
            return null;
        }
    }

    /**
     * Inverted: the feature is usable only when the server sent no who-liked-me payment URL.
     */
    public boolean isWhoLikedMeAvailable() {
        return !isPaymentUrlExist(PaidFeature.WHO_LIKED_ME);
    }

    /**
     * True only for a paid user whose last response still carried a private-chat URL.
     */
    private boolean isFirstToBeReadFeatureAvailable() {
        return application.getUserManager().getCurrentUser().getVCard().isPaid() && isPaymentUrlExist(PaidFeature.CHAT_PRIVATE);
    }

    /**
     * Always SIDE_MENU; getUserPaidState stores or removes that feature's URL.
     */
    public PaidFeature getSideMenuPaymentZone() {
        return PaidFeature.SIDE_MENU;
    }

    /**
     * Forbidden only when the photo has attributes, the user is in split
     * SPLIT_SEXY_BANNER_ND_CNF_WM, the index is past the free one, the level is HARD or SEXY and a
     * show-sexy-photos URL is stored. Example: a SEXY photo at index 0 is allowed, while at index
     * 2 with the other conditions met it is forbidden. A photo without attributes is never
     * forbidden.
     */
    public boolean viewPhotoIsForbidden(int index, Photo photo) {

        boolean photoIsForbidden = false;

        if (photo.getAttributes() != null) {
            PhotoLevel level = photo.getAttributes().getLevel();

            boolean userForSplit = application.getUserManager().isCurrentUserForSplit(
                    SplitType.SPLIT_SEXY_BANNER_ND_CNF_WM);
            boolean showSexyPhotosForbiddenAtServer = isPaymentUrlExist(PaidFeature.SHOW_SEXY_PHOTOS);

            if (userForSplit && index > FREE_TO_VIEW_PHOTO_INDEX
                    && (level == PhotoLevel.HARD || level == PhotoLevel.SEXY) && showSexyPhotosForbiddenAtServer) {
                photoIsForbidden = true;
            } else {
                photoIsForbidden = false;
            }
        }
        return photoIsForbidden;
    }

}
