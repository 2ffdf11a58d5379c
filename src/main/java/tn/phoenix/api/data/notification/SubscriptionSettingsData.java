/*
 * A single email on/off flag, stored under the JSON key email and defaulting to true, with a clone
 * that copies the flag and a value-based equals.
 */
package tn.phoenix.api.data.notification;

import com.google.gson.annotations.Expose;

public class SubscriptionSettingsData implements Cloneable {

    @Expose
    private boolean email = true;

    public boolean isEmailEnabled() { return email; }

    public void setEmailEnabled(boolean enabled) { email = enabled; }

    @Override
    public SubscriptionSettingsData clone() {
        SubscriptionSettingsData newClone = new SubscriptionSettingsData();
        newClone.setEmailEnabled(isEmailEnabled());
        return newClone;
    }

    @Override
    public boolean equals(Object o) {
        boolean res = o == this;

        if (!res) {
            if (!(o instanceof SubscriptionSettingsData)) {
                res = false;
            } else {
                SubscriptionSettingsData other = (SubscriptionSettingsData) o;
                // Equality depends on the flag alone, e.g. two separately created enabled
                // instances are equal.
                res = (email == other.email);
            }
        }

        return res;
    }
}
