/*
 * Binds notification rows, each showing the sender's photo, basics and action buttons plus a
 * type-specific icon, text and elapsed time. getView fills sender data from the notification
 * itself or from the user manager. When neither has it, getView shows a placeholder and asks
 * NetworkManager for the user info, so the row fills in on a later redraw. The Filter builds a new
 * list from allItems by type, drops MAIL notifications, and swaps the result in as filteredItems,
 * which getCount, getItem and getItems read. The state field and the shared checkedItems list
 * decide whether action buttons show and which background each row gets.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.fragment.NotificationListFragment;
import com.galbeto.sdk.ui.widget.UserActionsSection;
import com.galbeto.sdk.ui.widget.UserBasicsSection;
import com.galbeto.sdk.ui.widget.UserPhotoSection;
import com.galbeto.sdk.util.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the notification list, filterable by notification type
 */
public class NotificationAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Full source list as passed in; filtering only reads it and never removes from it.
     */
    private final List<NotificationData> allItems;
    /**
     * Rows currently shown. It starts as the very same list as allItems, so MAIL items appear
     * until a filter runs for the first time, and it is replaced on each publishResults.
     */
    private List<NotificationData> filteredItems;
    private DatingApplication application;
    /**
     * In MARK state the action buttons are hidden on every row.
     */
    private NotificationListFragment.State state = NotificationListFragment.State.NORMAL;
    private NetworkManager networkManager;
    /**
     * Positions within filteredItems that are checked; the list belongs to the caller, and this
     * adapter only reads it.
     */
    private List<Integer> checkedItems;

    public NotificationAdapter(Context context, List<NotificationData> items , List<Integer> checkedItems) {
        this.context = context;
        application = (DatingApplication) this.context.getApplicationContext();
        networkManager = application.getNetworkManager();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allItems = items;
        this.filteredItems = items;
        this.checkedItems = checkedItems ;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return filteredItems == null ? 0 : filteredItems.size();
    }

    @Override
    public NotificationData getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // reuse views
        if (convertView == null) {
            // The holder caches the child lookups for this row. The action set is fixed once per
            // inflated row, since a recycled row keeps it.
            convertView = inflater.inflate(R.layout.list_item_notification, parent, false);
            holder = new ViewHolder();
            holder.userPhotoSection = (UserPhotoSection) convertView.findViewById(R.id.user_photo_section);
            holder.userBasicsSection = (UserBasicsSection) convertView.findViewById(R.id.user_basics_section);
            holder.userActionsSection = (UserActionsSection) convertView.findViewById(R.id.user_actions_section);
            holder.userActionsSection.setAvailableActions(UserActionsSection.UserAction.CHAT, UserActionsSection.UserAction.MAIL , UserActionsSection.UserAction.WINK );
            holder.icon = (ImageView) convertView.findViewById(R.id.notification_icon);
            holder.body = (TextView) convertView.findViewById(R.id.notification_body);
            holder.time = (TextView) convertView.findViewById(R.id.notification_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NotificationData item = getItem(position);
        User user = item.getSender();
        // A notification without a sender shows the placeholder with no user data.
        if (user != null) {
            // if the data was fully loaded in previous requests, then no need to fetch it again
            if (user.getVCard() != null) {
                fillUserData(holder, user);
            }
            else {
                // try to find it in the user manager
                User realUser = application.getUserManager().findUserById(user.getId());
                if (realUser != null && realUser.getVCard() != null) {
                    fillUserData(holder, realUser);
                    //replace temporary user with real one
                    item.setSender(realUser);
                }
                else {
                    // show placeholder and request missing user info
                    if (holder.userPhotoSection != null) {
                        holder.userPhotoSection.setCurrentState(2);
                    }
                    // The sender stays the temporary user here; a later getView picks up the
                    // loaded data only through the user manager lookup above.
                    networkManager.requestUserInfo(user, "NotificationAdapter.getView");
                    // Actions and basics are cleared because a recycled row may still show another
                    // user's data.
                    holder.userActionsSection.setVisibility(View.GONE);
                    holder.userBasicsSection.clearData();
                }
            }
        }
        else {
            // Same placeholder as for an unloaded sender, but no request is sent because there is
            // no user to fetch.
            if (holder.userPhotoSection != null) {
                holder.userPhotoSection.setCurrentState(2);
            }
            holder.userActionsSection.setVisibility(View.GONE);
            holder.userBasicsSection.clearData();
        }

        fillNotificationData(holder, item);

        // Runs after fillUserData and overrides the VISIBLE it set. Outside MARK, actions stay
        // hidden while the sender still lacks a VCard, as the placeholder branches left them.
        if (state == NotificationListFragment.State.MARK) {
            holder.userActionsSection.setVisibility(View.GONE);
        }
        else if (item.getSender() != null && item.getSender().getVCard() != null) {
            holder.userActionsSection.setVisibility(View.VISIBLE);
        }

        int background = R.drawable.bg_list_item_activated;
        // checkedItems holds positions, so the item's own position is looked up with indexOf,
        // which gives the first equal element's index. For example, with checkedItems [2], the
        // item at position 2 gets the activated background; unchecked rows get the unread or read
        // background.
        if(!checkedItems.contains(filteredItems.indexOf(item))) {
            if (item.isUnread()) {
                background = R.drawable.bg_list_item_unread;
            }
            else {
                background = R.drawable.bg_list_item_read;
            }
        }
        WidgetUtil.setBackgroundSavePadding(convertView, background);

        return convertView;
    }

    private void fillNotificationData(ViewHolder holder, NotificationData notification) {
        int bodyId = 0;
        int iconId = 0;
        // Picks body text and icon per type; ASK_FOR_PHOTO and ASK_FOR_PHOTO_UPLOADED share the
        // request-photo icon but use different text.
        switch (notification.getType()) {
            case WINK:
                bodyId = R.string.notification_list_body_wink;
                iconId = R.drawable.ic_notification_list_wink;
                break;
            case ASK_FOR_PHOTO:
                bodyId = R.string.notification_list_body_ask_for_a_photo;
                iconId = R.drawable.ic_notification_list_request_photo;
                break;
            case ASK_FOR_PHOTO_UPLOADED:
                bodyId = R.string.notification_list_body_ask_for_photo_uploaded;
                iconId = R.drawable.ic_notification_list_request_photo;
                break;
            case MAIL:
                bodyId = R.string.notification_list_body_mail;
                iconId = R.drawable.ic_notification_list_mail;
                break;
            case VISITOR: {
                bodyId = R.string.notification_list_body_visitor;
                iconId = R.drawable.ic_notification_list_visitors;
                break;
            }
        }
        holder.body.setText(bodyId);
        holder.icon.setImageResource(iconId);
        // Time is shown as a difference string computed from the notification's time.
        holder.time.setText(application.getDateTimeUtils().getTimeDiffString(notification.getTime()));
    }

    /**
     * Used only for users whose VCard is loaded; binds all three sections, tracks actions under
     * the NOTIFICATION category and makes the actions visible.
     */
    private void fillUserData(ViewHolder holder, User realUser) {
        holder.userPhotoSection.bindData(realUser);
        holder.userActionsSection.bindData(GATracking.Category.NOTIFICATION, realUser);
        holder.userActionsSection.setVisibility(View.VISIBLE);
        holder.userBasicsSection.bindData(realUser);
    }

    class ViewHolder {
        UserPhotoSection userPhotoSection;
        UserBasicsSection userBasicsSection;
        UserActionsSection userActionsSection;

        ImageView icon;
        TextView body;
        TextView time;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter whose callbacks write this adapter's filteredItems.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android calls this on the UI thread after performFiltering finishes, so the list
                // swap and the notify happen on the thread the list view reads from.
                filteredItems = (List<NotificationData>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // This local list shadows the field and is new, so the removals below never touch
                // allItems.
                List<NotificationData> filteredItems = new ArrayList<NotificationData>();
                // A null constraint keeps every type, apart from the MAIL removal below.
                if (constraint == null) {
                    filteredItems.addAll(allItems);
                }
                else {
                    // The constraint must be the exact name of a NotificationType constant, such
                    // as "WINK"; any other text makes valueOf throw IllegalArgumentException.
                    NotificationData.NotificationType filterType = NotificationData.NotificationType.valueOf(constraint.toString());
                    for (NotificationData items : allItems) {
                        if (items.getType().equals(filterType)) {
                            filteredItems.add(items);
                        }
                    }
                }

                // Applied to every result, including the unfiltered one, so MAIL never appears
                // after filtering; filtering on "MAIL" yields an empty list.
                processAdditionalFiltering(filteredItems);

                FilterResults results = new FilterResults();
                results.values = filteredItems;
                results.count = filteredItems.size();
                return results;
            }
        };
    }

    /**
     * Removes every MAIL item in place. Items are collected first because removing inside the
     * for-each loop would throw ConcurrentModificationException. The method is protected, so
     * subclasses can replace the rule.
     */
    protected void processAdditionalFiltering(List<NotificationData> items) {
        List<NotificationData> itemsToRemove = new ArrayList<NotificationData>();
        for (NotificationData item : items) {
            if (item.getType().equals(NotificationData.NotificationType.MAIL)) {
                itemsToRemove.add(item);
            }
        }

        items.removeAll(itemsToRemove);
    }

    public NotificationListFragment.State getState() {
        return state;
    }

    public void setState(NotificationListFragment.State state) {
        this.state = state;
    }

    /**
     * Returns the filtered list, not allItems, so its positions match getItem and checkedItems.
     */
    public List<NotificationData> getItems() {
        return filteredItems;
    }
}
