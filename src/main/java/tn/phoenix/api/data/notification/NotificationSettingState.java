/*
 * Common read and write access to one boolean notification switch.
 */
package tn.phoenix.api.data.notification;

public interface NotificationSettingState {

    boolean isEnabled();

    void setEnabled(boolean enabled);

}
