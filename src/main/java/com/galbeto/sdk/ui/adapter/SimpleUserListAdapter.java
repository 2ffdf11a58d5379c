/*
 * Reuses the chat room list row, caching its name, location and avatar views in a holder stored on
 * the row's tag. Each bind fills the text from the user's VCard when there is one and always binds
 * the avatar to the user.
 */
package com.galbeto.sdk.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.ChatListUserPhotoSection;

import java.util.List;

/**
 * Plain list of users (photo, screen name, city and country), as in the user list dialog of the
 * map. Rows use the same layout as the chat room user list.
 */
public class SimpleUserListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<User> users;

    public SimpleUserListAdapter(FragmentActivity activity, List<User> users) {
        this.inflater = LayoutInflater.from(activity);
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.section_private_chat_list_front_view, parent, false);
            holder = new ViewHolder();
            holder.screenName = (TextView) convertView.findViewById(R.id.chat_item_screenname);
            holder.location = (TextView) convertView.findViewById(R.id.chat_item_location);
            holder.avatar = (ChatListUserPhotoSection) convertView.findViewById(R.id.chat_item_avatar);
            // The counter is hidden only once, when the row is built; binding does not touch it
            // again.
            holder.avatar.hideCounter();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        User user = users.get(position);
        // Both text views are set in each branch, so a recycled row never shows the previous
        // user's text.
        if (user.getVCard() != null) {
            holder.screenName.setText(user.getVCard().getScreenName());
            // A city of Paris and a country of France give "Paris, France". A null part is printed
            // as the text null by string concatenation.
            holder.location.setText(user.getVCard().getCity() + ", " + user.getVCard().getCountry());
        } else {
            holder.screenName.setText(R.string.chatroom_empty_screenname_dummy);
            holder.location.setText("");
        }
        holder.avatar.bindData(user);
        return convertView;
    }

    private static class ViewHolder {
        TextView screenName;
        TextView location;
        ChatListUserPhotoSection avatar;
    }
}
