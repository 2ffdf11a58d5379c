/*
 * Pairs a notification setting kind with a state object from the API layer and exposes the pair as
 * a checkable item with a title. Each kind in the nested enum carries a title string resource and
 * the settings group it belongs to, which links it to NotificationSettingsGroup. Reading and
 * toggling go straight through to the wrapped state, so this class keeps no enabled flag of its
 * own. A change made here is therefore visible to any other code holding the same state object.
 */
package com.galbeto.sdk.model;

import com.galbeto.sdk.R;

import tn.phoenix.api.data.notification.NotificationSettingState;

public class NotificationSetting {

	/**
	 * Each constant names its group explicitly; the EMAIL kinds point to a group whose name
	 * resource is 0.
	 */
	public enum NotificationSettingType {
        WINK(R.string.notification_settings_wink,NotificationSettingsGroup.NotificationGroupType.ACTIVITY),
		MAIL(R.string.notification_settings_mail, NotificationSettingsGroup.NotificationGroupType.ACTIVITY),
        VISITOR(R.string.notification_settings_visitor, NotificationSettingsGroup.NotificationGroupType.ACTIVITY),
        LIKE(R.string.notification_settings_like, NotificationSettingsGroup.NotificationGroupType.SOCIAL),
        ASK_FOR_A_PHOTO(R.string.notification_settings_asks_for_photo, NotificationSettingsGroup.NotificationGroupType.ACTIVITY),
        ASK_FOR_PHOTO_UPLOADED(R.string.notification_settings_asks_for_photo_uploaded, NotificationSettingsGroup.NotificationGroupType.ACTIVITY),
        COMMENT(R.string.notification_settings_comment, NotificationSettingsGroup.NotificationGroupType.SOCIAL),
        PIN(R.string.notification_settings_pin, NotificationSettingsGroup.NotificationGroupType.SOCIAL),
        USER_PHOTO_ADDED(R.string.notification_settings_add_new_photo, NotificationSettingsGroup.NotificationGroupType.NEWS_FEED),
        USER_UPGRADE(R.string.notification_settings_user_upgrade, NotificationSettingsGroup.NotificationGroupType.NEWS_FEED),
        USER_DESCRIPTION_ADDED(R.string.notification_settings_user_description_added, NotificationSettingsGroup.NotificationGroupType.NEWS_FEED),
        USER_INFO_UPDATED(R.string.notification_settings_user_info_updated, NotificationSettingsGroup.NotificationGroupType.NEWS_FEED),
        USER_FIRST_LOGIN(R.string.notification_settings_user_first_login, NotificationSettingsGroup.NotificationGroupType.NEWS_FEED),
        LOGIN_COMPLETE(R.string.notification_settings_login_complete, NotificationSettingsGroup.NotificationGroupType.NEWS_FEED),
        ACTIVE_IN_MESSENGER(R.string.notification_settings_active_in_messenger, NotificationSettingsGroup.NotificationGroupType.NEWS_FEED),
        PERSONAL_ALERTS(R.string.notification_settings_email_personal_alerts, NotificationSettingsGroup.NotificationGroupType.EMAIL),
        SITE_OFFERS(R.string.notification_settings_email_site_offers, NotificationSettingsGroup.NotificationGroupType.EMAIL),
        ADMIN_ALERTS(R.string.notification_settings_email_admin_alerts, NotificationSettingsGroup.NotificationGroupType.EMAIL);

		/**
		 * A string resource id resolved later against Android resources, not the title text
		 * itself.
		 */
		private int stringRes;
        private NotificationSettingsGroup.NotificationGroupType settingsGroup;

        private NotificationSettingType(int stringRes, NotificationSettingsGroup.NotificationGroupType settingsGroup) {
			this.stringRes = stringRes;
            this.settingsGroup = settingsGroup;
        }

		public int getTitleResId(){
			return stringRes;
		}
        public NotificationSettingsGroup.NotificationGroupType getSettingsGroup() {
            return settingsGroup;
        }
	}

	private NotificationSettingState settingState;
	private NotificationSettingType settingType;
	
	/**
	 * Stores both references as given; a null state makes setChecked and isChecked throw
	 * NullPointerException.
	 */
	public NotificationSetting(NotificationSettingType settingType, NotificationSettingState notificationSettingState){
		this.settingState = notificationSettingState;
		this.settingType = settingType;
	}
    /**
     * Writes through to the shared state object rather than to a local copy.
     */
    public void setChecked(boolean checked){
        settingState.setEnabled(checked);
    }
	public boolean isChecked(){
		return settingState.isEnabled();
	}
	/**
	 * Returns a resource id, which has to be resolved through a Context to get displayable text.
	 */
	public int getSettingTitle(){
		return settingType.getTitleResId();
	}
}
