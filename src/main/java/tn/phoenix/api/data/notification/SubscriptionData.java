/*
 * Holds three email subscription switches (personal alerts, site offers and admin alerts), each a
 * SubscriptionSettingsData that Gson fills under a key with a space. Each switch is also offered
 * as a NotificationSettingState adapter whose calls read and write the wrapped object's email
 * flag. clone and equals work on the three settings objects only.
 */
package tn.phoenix.api.data.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubscriptionData implements Cloneable{

    private NotificationSettingState stateAdminAlertsEmail;
    private NotificationSettingState statePersonalAlertsEmail;
    private NotificationSettingState stateSiteOffersEmail;

    @Expose
    @SerializedName("Personal alerts")
    private SubscriptionSettingsData personalAlerts;
    @Expose
    @SerializedName("Site offers")
    private SubscriptionSettingsData siteOffers;
    @Expose
    @SerializedName("Admin alerts")
    private SubscriptionSettingsData adminAlerts;

    public SubscriptionData() {
        personalAlerts = new SubscriptionSettingsData();
        siteOffers = new SubscriptionSettingsData();
        adminAlerts = new SubscriptionSettingsData();

        stateAdminAlertsEmail = createNotificationStateForProperty(adminAlerts);
        statePersonalAlertsEmail = createNotificationStateForProperty(personalAlerts);
        stateSiteOffersEmail = createNotificationStateForProperty(siteOffers);
    }

    private NotificationSettingState createNotificationStateForProperty(final SubscriptionSettingsData property) {
        // The anonymous class keeps a reference to the given settings object, so every call on it
        // acts on that object directly.
        return new NotificationSettingState() {
            @Override
            public boolean isEnabled() { return property.isEmailEnabled(); }

            @Override
            public void setEnabled(boolean enabled) { property.setEmailEnabled(enabled); }
        };
    }

    /**
     * A new adapter is built from the current field on each call, so it follows the object the
     * field holds now, even after Gson or clone has replaced it.
     */
    public NotificationSettingState getStateAdminAlertsEmail() {
        return createNotificationStateForProperty(adminAlerts);
    }

    public NotificationSettingState getStatePersonalAlertsEmail() {
        return createNotificationStateForProperty(personalAlerts);
    }

    public NotificationSettingState getStateSiteOffersEmail() {
        return createNotificationStateForProperty(siteOffers);
    }


    @Override
    public SubscriptionData clone() {
        // The constructor first makes fresh settings and adapters; the fields are then overwritten
        // with clones, and the adapters are rebuilt to wrap the clone's settings rather than the
        // discarded ones.
        SubscriptionData newClone = new SubscriptionData();
        newClone.personalAlerts = personalAlerts.clone();
        newClone.adminAlerts = adminAlerts.clone();
        newClone.siteOffers = siteOffers.clone();

        newClone.stateAdminAlertsEmail = createNotificationStateForProperty(newClone.adminAlerts);
        newClone.statePersonalAlertsEmail = createNotificationStateForProperty(newClone.personalAlerts);
        newClone.stateSiteOffersEmail = createNotificationStateForProperty(newClone.siteOffers);

        return newClone;
    }

    @Override
    public boolean equals(Object o) {
        boolean res = o == this;

        if (!res) {
            if (!(o instanceof SubscriptionData)) {
                res = false;
            } else {
                SubscriptionData other = (SubscriptionData) o;
                res = personalAlerts.equals(other.personalAlerts)
                        && siteOffers.equals(other.siteOffers)
                        && adminAlerts.equals(other.adminAlerts);
            }
        }
        return res;
    }
}
