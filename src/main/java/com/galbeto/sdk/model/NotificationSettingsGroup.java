/*
 * Collects notification settings under one group kind and keeps them in insertion order, so a list
 * position maps directly to a setting.
 */
package com.galbeto.sdk.model;

import com.galbeto.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingsGroup {

    public enum NotificationGroupType {
        ACTIVITY(R.string.notification_settings_group_activity),
        NEWS_FEED(R.string.notification_settings_group_news_feed),
        SOCIAL(R.string.notification_settings_group_social),
        /**
         * Uses the no-argument constructor and so keeps a group name resource of 0, meaning no
         * title resource.
         */
        EMAIL;

        private int groupNameResource = 0;
        private NotificationGroupType(){};
        private NotificationGroupType(int groupNameResource){
            this.groupNameResource = groupNameResource;
        }

        public int getGroupNameResource() {
            return groupNameResource;
        }
    }

    private List<NotificationSetting> settingItems;
    private NotificationGroupType groupType;
    public NotificationSettingsGroup(NotificationGroupType groupType){
        this.groupType = groupType;
        settingItems = new ArrayList<NotificationSetting>();
    }
    public void addSetting(NotificationSetting setting){
        settingItems.add(setting);
    }

    public NotificationGroupType getGroupType() {
        return groupType;
    }

    /**
     * Valid positions run from 0 to getSettingsCount() - 1; outside that range ArrayList throws
     * IndexOutOfBoundsException.
     */
    public NotificationSetting getSettingByPosition(int position){
        return settingItems.get(position);
    }
    public int getSettingsCount(){
        return settingItems.size();
    }
    /**
     * Returns the live internal list, so changes made through it alter the group directly.
     */
    public List<NotificationSetting> getSettingItems(){
        return settingItems;
    }
}
