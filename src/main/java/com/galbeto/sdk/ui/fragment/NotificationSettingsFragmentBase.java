/*
 * Shows the signed-in user's notification settings as an always-expanded list of checkable rows
 * and sends the edited settings to the server when the fragment stops. It works on the result of
 * clone() of the notification manager's subscriptions, never on the manager's object itself. If
 * the user is not logged in when the activity is created, drawing waits for a
 * NotificationSubscriptionsAction callback. Once subscriptions are present, initUI calls
 * fillGroups, and fillGroups builds one NotificationSettingsGroup per used group type before the
 * subclass's createAdapter runs. Subclasses choose which group types appear and supply the adapter
 * that renders them.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.NotificationSetting;
import com.galbeto.sdk.model.NotificationSetting.NotificationSettingType;
import com.galbeto.sdk.model.NotificationSettingsGroup;
import com.galbeto.sdk.model.NotificationSettingsGroup.NotificationGroupType;
import com.galbeto.sdk.ui.adapter.NotificationSettingsAdapter;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.NotificationSubscriptionsAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.notification.ActivitySettingsData;
import tn.phoenix.api.data.notification.NotificationSubscriptionsData;

public abstract class NotificationSettingsFragmentBase extends Fragment {

    protected DatingApplication application;
    protected ExpandableListView activitySettingsList;
    protected NotificationSettingsAdapter adapter;
    
    /**
     * Null until the notification manager returns subscriptions. While it is null, initUI shows
     * the empty view and saveChanges sends nothing.
     */
    private NotificationSubscriptionsData notificationSubscriptions;
    /**
     * Filled by fillGroups before createAdapter is called, so a subclass adapter can read it
     * through getGroups. It is null before the first fill.
     */
    private List<NotificationSettingsGroup> groups;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_settings_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The application is cached here because initSubscriptionSettings, initUI and saveChanges
        // all reach the managers through it.
        application = (DatingApplication) getActivity().getApplication();

        initSubscriptionSettings();

        // A logged-in user gets the list at once. Otherwise the fragment registers for the
        // subscriptions response and onServerAction draws the UI later.
        if (application.getNetworkManager().isLoggedIn()) {
            initUI();
        } else {
            application.getNetworkManager().registerServerAction(this,
                    NotificationSubscriptionsAction.class);
        }
    }
    
    public void onServerAction(NotificationSubscriptionsAction action) {
        // Unregistering first means only the first subscriptions response drives this fragment.
        application.getNetworkManager().unregisterServerAction(this,
                NotificationSubscriptionsAction.class);

        // initUI still runs after a failed response. With no earlier clone,
        // notificationSubscriptions stays null and the empty view is shown.
        if (action.getResponse().getStatus() == ServerResponse.Status.SUCCESS) {
            initSubscriptionSettings();
        }

        initUI();
    }
    
    private void initSubscriptionSettings() {
        if (application.getNotificationManager().getNotificationSubscriptions() != null) {
            // The clone is kept so that saveChanges can compare the edited copy with the manager's
            // object when the fragment stops.
            notificationSubscriptions = application.getNotificationManager()
                    .getNotificationSubscriptions().clone();
        }
    }

    protected void initUI() {
        activitySettingsList = (ExpandableListView) getView().findViewById(
                R.id.settings_list);
        View emptyView = getView().findViewById(R.id.notifications_empty_view);

        // Without subscriptions, the list is hidden and the empty view takes its place. No adapter
        // or click listeners are set up in that case.
        if (notificationSubscriptions == null) {
            activitySettingsList.setVisibility(View.INVISIBLE);

            emptyView.setVisibility(View.VISIBLE);

        } else {

            activitySettingsList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);

            fillGroups();

            adapter = createAdapter();
            activitySettingsList.setAdapter(adapter);
            // Every group is expanded up front, because the group-click listener below stops the
            // user from toggling groups.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                activitySettingsList.expandGroup(i);
            }
    
            activitySettingsList.setOnGroupClickListener(new OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                        int groupPosition, long id) {
    
                    // Returning true tells ExpandableListView the click was handled, so the
                    // default expand or collapse never happens.
                    return true;
                }
            });
    
            activitySettingsList.setOnChildClickListener(new OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                        int childPosition, long id) {
                    // The cast assumes the adapter's child views are CheckedTextView instances.
                    CheckedTextView textView = (CheckedTextView) v;
                    // The view's checked state flips first, and the new state is then copied onto
                    // the NotificationSetting at the same group and child position.
                    textView.setChecked(!textView.isChecked());
    
                    NotificationSetting clickedSetting = adapter.getSetting(groupPosition,
                            childPosition);
                    clickedSetting.setChecked(textView.isChecked());
    
                    return true;
                }
            });
        }
    }
    
    private void fillGroups() {
        // Rebuilt from scratch on each call, so a repeated initUI never duplicates groups.
        groups = new ArrayList<NotificationSettingsGroup>();

        List<NotificationSettingsGroup.NotificationGroupType> types = getUsedGroups();

        // Settings are visited in enum declaration order, so groups appear in the order of their
        // first used setting. Types whose group is not in getUsedGroups are skipped. For example,
        // if only one group type is used, every matching setting lands in that single group, in
        // enum order.
        for (NotificationSetting.NotificationSettingType settingType : NotificationSetting.NotificationSettingType
                .values()) {
            if (types.contains(settingType.getSettingsGroup())) {
                NotificationSettingsGroup group = getSettingsGroup(settingType.getSettingsGroup());
                group.addSetting(getNotificationSetting(settingType));
            }
        }
    }

    /**
     * Returns the existing group of this type, or creates and appends one. This keeps at most one
     * group per type in groups.
     */
    private NotificationSettingsGroup getSettingsGroup(NotificationGroupType type) {
        for (NotificationSettingsGroup group : groups) {
            if (group.getGroupType() == type) {
                return group;
            }
        }
        NotificationSettingsGroup result = new NotificationSettingsGroup(type);
        groups.add(result);

        return result;
    }
    
    /**
     * Requires a non-null notificationSubscriptions, which holds because initUI only calls
     * fillGroups in the non-null branch. Each type maps to a getter on the activity, news-feed or
     * subscription section. LIKE, COMMENT and PIN are built on a new ActivitySettingsData rather
     * than on data from notificationSubscriptions.
     */
    private NotificationSetting getNotificationSetting(NotificationSettingType settingType) {
        NotificationSetting result;
        switch (settingType) {
            case WINK:
                result = new NotificationSetting(NotificationSettingType.WINK, 
                        notificationSubscriptions.getActivitySettings().getNewWinkSettings());
                break;
            case ASK_FOR_A_PHOTO:
                result = new NotificationSetting(NotificationSettingType.ASK_FOR_A_PHOTO, 
                        notificationSubscriptions.getActivitySettings().getAskForPhotoSettings());
                break;
            case ASK_FOR_PHOTO_UPLOADED:
                result = new NotificationSetting(NotificationSettingType.ASK_FOR_PHOTO_UPLOADED, 
                        notificationSubscriptions.getActivitySettings().getAskForPhotoUploaded());
                break;
            case MAIL:
                result = new NotificationSetting(NotificationSettingType.MAIL, 
                        notificationSubscriptions.getActivitySettings().getNewMessageSettings());
                break;
            case VISITOR:
                result = new NotificationSetting(NotificationSettingType.VISITOR, 
                        notificationSubscriptions.getActivitySettings().getNewBrowseSettings());
                break;
            case LIKE:
                result = new NotificationSetting(NotificationSettingType.LIKE, 
                        new ActivitySettingsData());
                break;
            case COMMENT:
                result = new NotificationSetting(NotificationSettingType.COMMENT, 
                        new ActivitySettingsData());
                break;
            case PIN:
                result = new NotificationSetting(NotificationSettingType.PIN, 
                        new ActivitySettingsData());
                break;
            case USER_PHOTO_ADDED:
                result = new NotificationSetting(NotificationSettingType.USER_PHOTO_ADDED, 
                        notificationSubscriptions.getNewsFeedSettings().getOnUserPhotoAdded());
                break;
            case USER_UPGRADE:
                result = new NotificationSetting(NotificationSettingType.USER_UPGRADE, 
                        notificationSubscriptions.getNewsFeedSettings().getOnUserUpgrade());
                break;
            case USER_DESCRIPTION_ADDED:
                result = new NotificationSetting(NotificationSettingType.USER_DESCRIPTION_ADDED, 
                        notificationSubscriptions.getNewsFeedSettings().getOnUserDescriptionAdded());
                break;
            case USER_INFO_UPDATED:
                result = new NotificationSetting(NotificationSettingType.USER_INFO_UPDATED, 
                        notificationSubscriptions.getNewsFeedSettings().getOnUserInfoUpdated());
                break;
            case USER_FIRST_LOGIN:
                result = new NotificationSetting(NotificationSettingType.USER_FIRST_LOGIN, 
                        notificationSubscriptions.getNewsFeedSettings().getOnUserFirstLogin());
                break;
            case LOGIN_COMPLETE:
                result = new NotificationSetting(NotificationSettingType.LOGIN_COMPLETE, 
                        notificationSubscriptions.getNewsFeedSettings().getOnLoginComplete());
                break;
            case ACTIVE_IN_MESSENGER:
                result = new NotificationSetting(NotificationSettingType.ACTIVE_IN_MESSENGER, 
                        notificationSubscriptions.getNewsFeedSettings().getOnActiveInMessenger());
                break;
            case PERSONAL_ALERTS:
                result = new NotificationSetting(NotificationSettingType.PERSONAL_ALERTS, 
                        notificationSubscriptions.getSubscriptionSettings().getStatePersonalAlertsEmail());
                break;
            case SITE_OFFERS:
                result = new NotificationSetting(NotificationSettingType.SITE_OFFERS, 
                        notificationSubscriptions.getSubscriptionSettings().getStateSiteOffersEmail());
                break;
            case ADMIN_ALERTS:
                result = new NotificationSetting(NotificationSettingType.ADMIN_ALERTS, 
                        notificationSubscriptions.getSubscriptionSettings().getStateAdminAlertsEmail());
                break;
            default:
                // Reached for any enum constant not listed above, which turns a new setting type
                // without a case into an exception during fillGroups.
                throw new IllegalArgumentException("Unknown notification setting type");
        }
        
        return result;
    }
    
    @Override
    public void onStop() {
        super.onStop();

        // Changes are pushed on every stop. saveChanges skips the request when nothing differs
        // from the manager's subscriptions.
        saveChanges();
        
        application.getEventBus().unregister(this);
    }
    
    protected List<NotificationSettingsGroup> getGroups() {
        return groups;
    }
    
    private void saveChanges() {
        NotificationSubscriptionsData oldSettings = application.getNotificationManager()
                .getNotificationSubscriptions();

        // Sends only when subscriptions were loaded and the edited copy is not equal to the
        // manager's current object. Reopening and closing the screen without edits therefore makes
        // no request.
        if (notificationSubscriptions != null
                && !notificationSubscriptions.equals(oldSettings)) {
            application.getNetworkManager().updateNotificationSubscriptions(
                    notificationSubscriptions);
        }
    }
    
    protected abstract NotificationSettingsAdapter createAdapter();
    
    /**
     * The group types whose settings should be shown. Order here does not affect group order,
     * which follows the setting enum.
     */
    protected abstract List<NotificationGroupType> getUsedGroups();
}
