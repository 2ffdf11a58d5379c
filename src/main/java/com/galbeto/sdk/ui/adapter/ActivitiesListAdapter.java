/*
 * Shows a list of notifications (winks, photo requests, uploaded photos and visitors). Each row
 * has the sender's name and photo, an icon, body text, a relative time and a background that marks
 * it as checked, unread or read. getView reuses a ViewHolder kept in the row's tag. It fills the
 * sender from the item, from the user manager or by asking the network, then fills the
 * notification fields and picks the background. The item list and the list of checked indexes are
 * kept as the caller passes them, so changes the caller makes show on the next redraw.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.fragment.NotificationListFragment;
import com.galbeto.sdk.ui.widget.UserPhotoSection;
import com.galbeto.sdk.util.WidgetUtil;

import java.util.List;

public class ActivitiesListAdapter extends BaseAdapter {

    protected final LayoutInflater inflater;
    protected final Context context;
    protected final List<NotificationData> activities;
    protected DatingApplication application;
    private NotificationListFragment.State state = NotificationListFragment.State.NORMAL;
    /**
     * Indexes into activities of the rows shown as checked. getView compares them with
     * activities.indexOf(item), so items that are equal share the index of the first such item.
     */
    protected List<Integer> checkedItems;

    public ActivitiesListAdapter(Context context, List<NotificationData> items, List<Integer> checkedIndexes) {
        this.context = context;
        application = (DatingApplication) context.getApplicationContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activities = items;
        checkedItems = checkedIndexes;
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public NotificationData getItem(int i) {
        return activities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its holder stored as the tag. A recycled row brings its holder
        // back, so the findViewById lookups run once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_activities, parent, false);
            holder = getViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NotificationData item = getItem(position);
        User sender = item.getSender();
        // Rows whose item has no sender show the placeholder photo state and no name.
        if (sender != null) {
            if (sender.getVCard() != null) {
                fillUserData(holder, sender);
            } else {
                // Falls back to the user manager's copy of the sender. When that copy has a vCard
                // it replaces the item's sender, so later redraws of this row take the first
                // branch.
                User user = application.getUserManager().findUserById(sender.getId());
                if (user != null && user.getVCard() != null) {
                    fillUserData(holder, user);
                    item.setSender(user);
                } else {
                    holder.name.setText("");
                    if (holder.userPhotoSection != null) {
                        holder.userPhotoSection.setCurrentState(2);
                    }
                    // Until a vCard is found, every redraw of this row asks the network for the
                    // sender again.
                    application.getNetworkManager().requestUserInfo(sender, "ActivitiesListAdapter.getView");
                }
            }
        } else {
            holder.name.setText("");
            if (holder.userPhotoSection != null) {
                holder.userPhotoSection.setCurrentState(2);
            }
        }
        fillNotificationData(holder, item);

        int backgroundId = R.drawable.bg_list_item_activated;
        // Checked rows get the activated background and a selected name, and other rows get the
        // unread or read background. The background and selection are set on every call, so a
        // recycled row never keeps the look of its previous item.
        if (!checkedItems.contains(activities.indexOf(item))) {
            holder.name.setSelected(false);
            if (item.isUnread()) {
                backgroundId = R.drawable.bg_list_item_unread;
            } else {
                backgroundId = R.drawable.bg_list_item_read;
            }
        } else {
            holder.name.setSelected(true);
        }
        WidgetUtil.setBackgroundSavePadding(convertView, backgroundId);

        return convertView;
    }

    private ViewHolder getViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.userPhotoSection = (UserPhotoSection) convertView.findViewById(R.id.user_photo_section);
        viewHolder.icon = (ImageView) convertView.findViewById(R.id.activity_icon);
        viewHolder.body = (TextView) convertView.findViewById(R.id.activity_message);
        viewHolder.time = (TextView) convertView.findViewById(R.id.activity_time);
        viewHolder.name = (TextView) convertView.findViewById(R.id.activity_screenname);
        return viewHolder;
    }

    /**
     * Only these four types are handled and any other type throws. A list given to this adapter
     * may therefore hold only these four types.
     */
    protected void fillNotificationData(ViewHolder holder, NotificationData data) {
        int bodyId;
        switch (data.getType()) {
            case WINK:
                bodyId = R.string.notification_list_body_wink;
                holder.icon.setImageResource(R.drawable.ic_notification_list_wink);
                break;
            case ASK_FOR_PHOTO:
                bodyId = R.string.notification_list_body_ask_for_a_photo;
                holder.icon.setImageResource(R.drawable.ic_notification_list_request_photo);
                break;
            case ASK_FOR_PHOTO_UPLOADED:
                bodyId = R.string.notification_list_body_ask_for_photo_uploaded;
                holder.icon.setImageResource(R.drawable.ic_notification_list_request_photo);
                break;
            case VISITOR:
                bodyId = R.string.notification_list_body_visitor;
                holder.icon.setImageResource(R.drawable.ic_notification_list_visitors);
                break;
            default:
                throw new IllegalArgumentException("Wrong notification type in list");
        }
        holder.body.setText(bodyId);

        holder.time.setText(application.getDateTimeUtils().getTimeDiffString(data.getTime()));
    }

    /**
     * Sets the name and the photo together. userPhotoSection is used without a null check here, so
     * the row layout must contain that view.
     */
    private void fillUserData(ViewHolder holder, User user) {
        bindScreenName(holder, user);
        holder.userPhotoSection.bindData(user);
    }

    /**
     * Needs a non-null vCard, which both callers check before calling. Subclasses can override it
     * to change how the name is shown.
     */
    protected void bindScreenName(ViewHolder holder, User user) {
        holder.name.setText(user.getVCard().getScreenName());
    }


    public NotificationListFragment.State getState() {
        return state;
    }

    public void setState(NotificationListFragment.State state) {
        this.state = state;
    }

    public List<NotificationData> getItems() {
        return activities;
    }

    /**
     * Holds the row's child views, looked up once in getViewHolder.
     */
    public class ViewHolder {
        public UserPhotoSection userPhotoSection;
        public ImageView icon;
        TextView body;
        public TextView time;
        public TextView name;
    }
}
