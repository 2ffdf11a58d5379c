/*
 * Bundles email subscription settings, news-feed settings and activity settings in one object.
 * Gson reads subscription and activityData, the latter under the key settings. clone copies all
 * three parts deeply and equals compares all three. The isActivity methods read single activity
 * switches.
 */
package tn.phoenix.api.data.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationSubscriptionsData implements Cloneable {

    @Expose
    private SubscriptionData subscription = new SubscriptionData();
    private NewsFeedData        newsFeed       = new NewsFeedData();
    @Expose
    @SerializedName("settings")
    private ActivityData activityData = new ActivityData();

    public SubscriptionData getSubscriptionSettings() { return subscription;}

    public NewsFeedData getNewsFeedSettings() { return newsFeed;}

    public ActivityData getActivitySettings() { return activityData;}

    @Override
    public NotificationSubscriptionsData clone() {
        NotificationSubscriptionsData newClone = new NotificationSubscriptionsData();

        newClone.subscription = subscription.clone();
        newClone.newsFeed = newsFeed.clone();
        newClone.activityData = activityData.clone();

        return newClone;
    }

    public boolean isActivityMessageNotificationEnabled() {
        // Returns false rather than throwing when activityData is null; otherwise it returns the
        // new-message switch. The four methods below follow the same pattern for winks, browse,
        // photo requests and uploaded photos.
        return activityData != null && activityData.getNewMessageSettings().isEnabled();
    }

    public boolean isActivityWinkNotificationEnabled() {
        return activityData != null && activityData.getNewWinkSettings().isEnabled();
    }

    public boolean isActivityVisitorNotificationEnabled() {
        return activityData != null && activityData.getNewBrowseSettings().isEnabled();
    }

    public boolean isActivityAskForAPhotoNotificationEnabled() {
        return activityData != null && activityData.getAskForPhotoSettings().isEnabled();
    }
    public boolean isActivityAskForPhotoUploadedNotificationEnabled() {
        return activityData != null && activityData.getAskForPhotoUploaded().isEnabled();
    }

    @Override
    public boolean equals(Object o) {
        boolean res = o == this;

        if (!res) {
            if (!(o instanceof NotificationSubscriptionsData)) {
                res = false;
            } else {
                NotificationSubscriptionsData other = (NotificationSubscriptionsData) o;
                res = subscription.equals(other.subscription)
                        && newsFeed.equals(other.newsFeed)
                        && activityData.equals(other.activityData);
            }
        }

        return res;
    }

}
