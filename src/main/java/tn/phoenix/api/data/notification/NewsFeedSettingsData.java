/*
 * A single on/off switch for one news-feed event, stored under the JSON key siteNewsFeed and
 * defaulting to enabled. It implements NotificationSettingState for generic toggling.
 */
package tn.phoenix.api.data.notification;

import com.google.gson.annotations.Expose;

public class NewsFeedSettingsData implements Cloneable, NotificationSettingState {

    @Expose
    private boolean siteNewsFeed = true;

    @Override
    public boolean isEnabled() { return siteNewsFeed; }

    @Override
    public void setEnabled(boolean enabled) { siteNewsFeed = enabled; }

    @Override
    protected NewsFeedSettingsData clone() {
        NewsFeedSettingsData newClone = new NewsFeedSettingsData();
        newClone.setEnabled(isEnabled());
        return newClone;
    }

    @Override
    public boolean equals(Object o) {
        boolean res = o == this;

        if (!res) {
            if (!(o instanceof NewsFeedSettingsData)) {
                res = false;
            } else {
                NewsFeedSettingsData other = (NewsFeedSettingsData) o;
                res = (siteNewsFeed == other.siteNewsFeed);
            }
        }

        return res;
    }

}
