/*
 * Holds the promotional banners the server returns for different screens. Gson reads each banner
 * from its own JSON key into a CommunicationBannerData, which carries HTML and an action. Every
 * field carries @Expose, so it is still filled when the Gson instance excludes fields without that
 * annotation. Each getter returns its field unchanged, so a key missing from the response gives
 * null. The search banner is the one exception: its JSON may arrive flat or wrapped one level
 * deeper under a second search key, and getSearchBanner handles both shapes.
 */
package tn.phoenix.api.data.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BehaviourBannerData {

    @Expose
    @SerializedName("userprofile_bigphoto")
    private CommunicationBannerData userProfileBigPhoto;

    @Expose
    @SerializedName("userprofile_communbanner")
    private CommunicationBannerData userProfileCommunicationBanner;

    @Expose
    @SerializedName("sidebar_communbanner")
    private CommunicationBannerData sidebarCommunicationBanner;

    @Expose
    @SerializedName("mysettings_upstatus")
    private CommunicationBannerData mySettingsUpStatus;

    @Expose
    @SerializedName("who_liked_me")
    private CommunicationBannerData whoLikedMeBanner;

    @Expose
    @SerializedName("safe_mode_full")
    private CommunicationBannerData safeModeBanner;

    @Expose
    @SerializedName("free_message")
    private CommunicationBannerData freeMessagesBanner;

    @Expose
    @SerializedName("like_or_not")
    private CommunicationBannerData likeOrNotBanner;

    @Expose
    @SerializedName("userprofile_morephoto")
    private CommunicationBannerData userProfileMorePhoto;

    @Expose
    @SerializedName("userprofile_lookingfor")
    private CommunicationBannerData userProfileLookingFor;

    @Expose
    @SerializedName("userprofile_uptoread")
    private CommunicationBannerData userProfileUpToRead;

    @Expose
    @SerializedName("userprofile_uptowrite")
    private CommunicationBannerData userProfileUpToWrite;

    @Expose
    @SerializedName("hot_user_chat_banner")
    private CommunicationBannerData hotUserChatBanner;

    @Expose
    private SearchBannerObject search;

    @Expose
    @SerializedName("full_member")
    private CommunicationBannerData playFullMembershipBanner;

    @Expose
    @SerializedName("top_in_like_gallery")
    private CommunicationBannerData playPromoteBanner;

    @Expose
    @SerializedName("special_delivery")
    private CommunicationBannerData playOutOfRunBanner;

    @Expose
    @SerializedName("disable_adds")
    private CommunicationBannerData playNoAdsBanner;

    @Expose
    @SerializedName("show_sexy_photos")
    private CommunicationBannerData showSexyPhotosBanner;

    /**
     * Returns the nested banner when the search object wraps one, and otherwise returns the search
     * object itself as a plain banner. For example, {"search":{"search":{"html":"a"}}} gives the
     * inner banner with html a, while {"search":{"html":"b"}} gives the outer object with html b.
     * A missing search key gives null.
     */
    public CommunicationBannerData getSearchBanner() {
        if (search == null) {
            return null;
        }
        if (search.getSearchBanner() != null) {
            return search.getSearchBanner();
        }
        return search;
    }

    public CommunicationBannerData getMysettingsUpstatus() {
        return mySettingsUpStatus;
    }

    public CommunicationBannerData getSidebarCommunbanner() { return sidebarCommunicationBanner; }

    public CommunicationBannerData getUserprofileCommunbanner() {
        return userProfileCommunicationBanner;
    }

    public CommunicationBannerData getUserprofileBigphoto() {
        return userProfileBigPhoto;
    }

    public CommunicationBannerData getUserprofileMorephoto() {
        return userProfileMorePhoto;
    }

    public CommunicationBannerData getUserprofileLookingfor() { return userProfileLookingFor; }

    public CommunicationBannerData getUserprofileUptoread() { return userProfileUpToRead; }

    public CommunicationBannerData getUserprofileUptowrite() { return userProfileUpToWrite; }

    public CommunicationBannerData getHotUserChatBanner() {
        return hotUserChatBanner;
    }

    public CommunicationBannerData getPlayFullMembershipBanner() {
        return playFullMembershipBanner;
    }

    public CommunicationBannerData getPlayPromoteBanner() {
        return playPromoteBanner;
    }

    public CommunicationBannerData getPlayOutOfRunBanner() {
        return playOutOfRunBanner;
    }

    public CommunicationBannerData getPlayNoAdsBanner() { return playNoAdsBanner; }

    public CommunicationBannerData getWhoLikedMeBanner() {
        return whoLikedMeBanner;
    }

    public CommunicationBannerData getSafeModeBanner() {
        return safeModeBanner;
    }

    public CommunicationBannerData getFreeMessagesBanner() {
        return freeMessagesBanner;
    }

    public CommunicationBannerData getLikeOrNotBanner() {
        return likeOrNotBanner;
    }

    public CommunicationBannerData getShowSexyPhotosBanner() {
        return showSexyPhotosBanner;
    }

    /**
     * Lets one JSON value carry its own html and action plus an optional inner search banner. It
     * inherits the banner fields and adds one nested field of the same base type.
     */
    private class SearchBannerObject extends CommunicationBannerData {

        @Expose
        private CommunicationBannerData search;

        public CommunicationBannerData getSearchBanner() {
            return search;
        }
    }
}
