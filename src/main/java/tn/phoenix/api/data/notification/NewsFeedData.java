/*
 * Holds ten news-feed notification switches, each a NewsFeedSettingsData mapped to a JSON key of
 * the form newsFeed::name. Fields start as fresh enabled settings, so keys missing from the JSON
 * stay enabled once Gson has used the no-argument constructor. Seven of the ten have getters;
 * onYouMayLike, onExternalUserLogin and onConfirmComplete are touched only by clone and equals.
 * clone deep-copies every field and equals compares every field, so a changed copy can be tested
 * against the original.
 */
package tn.phoenix.api.data.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewsFeedData implements Cloneable{

    /**
     * Gson matches the whole annotated string, including the newsFeed:: prefix, so the Java field
     * name plays no part in parsing.
     */
    @Expose
    @SerializedName("newsFeed::onYouMayLike")
    private NewsFeedSettingsData onYouMayLike = new NewsFeedSettingsData();
    @Expose
    @SerializedName("newsFeed::onSendingImb")
    private NewsFeedSettingsData onSendingImb = new NewsFeedSettingsData();
    @Expose
    @SerializedName("newsFeed::onUserPhotoAdded")
    private NewsFeedSettingsData onUserPhotoAdded = new NewsFeedSettingsData();
    @Expose
    @SerializedName("newsFeed::onUserUpgrade")
    private NewsFeedSettingsData onUserUpgrade = new NewsFeedSettingsData();
    @Expose
    @SerializedName("newsFeed::onUserDescriptionAdded")
    private NewsFeedSettingsData onUserDescriptionAdded = new NewsFeedSettingsData();
    @Expose
    @SerializedName("newsFeed::onUserInfoUpdated")
    private NewsFeedSettingsData onUserInfoUpdated = new NewsFeedSettingsData();
    @Expose
    @SerializedName("newsFeed::onUserFirstLogin")
    private NewsFeedSettingsData onUserFirstLogin = new NewsFeedSettingsData();
    @Expose
    @SerializedName("newsFeed::onLoginComplete")
    private NewsFeedSettingsData onLoginComplete = new NewsFeedSettingsData();
    @Expose
    @SerializedName("newsFeed::onExternalUserLogin")
    private NewsFeedSettingsData onExternalUserLogin = new NewsFeedSettingsData();
    @Expose
    @SerializedName("newsFeed::onConfirmComplete")
    private NewsFeedSettingsData onConfirmComplete = new NewsFeedSettingsData();

    public NewsFeedSettingsData getOnUserPhotoAdded() { return onUserPhotoAdded; }
    public NewsFeedSettingsData getOnUserUpgrade() { return onUserUpgrade; }
    public NewsFeedSettingsData getOnUserDescriptionAdded() { return onUserDescriptionAdded; }
    public NewsFeedSettingsData getOnUserInfoUpdated() { return onUserInfoUpdated; }
    public NewsFeedSettingsData getOnUserFirstLogin() { return onUserFirstLogin; }
    public NewsFeedSettingsData getOnLoginComplete() { return onLoginComplete; }
    /**
     * The getter's name differs from its field: it returns the onSendingImb setting.
     */
    public NewsFeedSettingsData getOnActiveInMessenger() { return onSendingImb; }

    @Override
    public NewsFeedData clone() {
        NewsFeedData newClone = new NewsFeedData();
        newClone.onYouMayLike = onYouMayLike.clone();
        newClone.onSendingImb = onSendingImb.clone();
        newClone.onUserPhotoAdded = onUserPhotoAdded.clone();
        newClone.onUserUpgrade = onUserUpgrade.clone();
        newClone.onUserDescriptionAdded = onUserDescriptionAdded.clone();
        newClone.onUserInfoUpdated = onUserInfoUpdated.clone();
        newClone.onUserFirstLogin = onUserFirstLogin.clone();
        newClone.onLoginComplete = onLoginComplete.clone();
        newClone.onConfirmComplete = onConfirmComplete.clone();
        newClone.onExternalUserLogin = onExternalUserLogin.clone();

        return newClone;
    }

    @Override
    public boolean equals(Object o) {
        boolean res = o == this;

        if (!res) {
            if (!(o instanceof NewsFeedData)) {
                res = false;
            } else {
                NewsFeedData other = (NewsFeedData) o;
                res = onYouMayLike.equals(other.onYouMayLike)
                        && onSendingImb.equals(other.onSendingImb)
                        && onUserPhotoAdded.equals(other.onUserPhotoAdded)
                        && onUserUpgrade.equals(other.onUserUpgrade)
                        && onUserDescriptionAdded.equals(other.onUserDescriptionAdded)
                        && onUserInfoUpdated.equals(other.onUserInfoUpdated)
                        && onUserFirstLogin.equals(other.onUserFirstLogin)
                        && onLoginComplete.equals(other.onLoginComplete)
                        && onExternalUserLogin.equals(other.onExternalUserLogin)
                        && onConfirmComplete.equals(other.onConfirmComplete);
            }
        }

        return res;
    }
}
