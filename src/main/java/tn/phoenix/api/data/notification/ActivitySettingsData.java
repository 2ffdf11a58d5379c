/*
 * A single on/off switch for one activity notification, stored under the JSON key site and
 * defaulting to enabled. It implements NotificationSettingState so callers can toggle it through
 * that interface.
 */
package tn.phoenix.api.data.notification;

import com.google.gson.annotations.Expose;

public class ActivitySettingsData implements Cloneable, NotificationSettingState {

    @Expose
    private boolean site = true;

    @Override
    public boolean isEnabled() { return site; }

    @Override
    public void setEnabled(boolean enabled) { site = enabled; }

    @Override
    public ActivitySettingsData clone() {
        // The copy is a new object with the same flag, e.g. a disabled original yields a disabled
        // copy that can then change on its own.
        ActivitySettingsData newClone = new ActivitySettingsData();
        newClone.setEnabled(this.isEnabled());
        return newClone;
    }

    @Override
    public boolean equals(Object o) {
        boolean res = o == this;

        if (!res) {
            if (!(o instanceof ActivitySettingsData)) {
                res = false;
            } else {
                ActivitySettingsData other = (ActivitySettingsData) o;
                res = (site == other.site);
            }
        }

        return res;
    }
}
