/*
 * Binds a list of RoomInfo to rows that show the room title and its participant count. Each row is
 * inflated once and reused, with its two TextViews cached in a ViewHolder kept in the row's tag.
 * The position given to setSelectedPosition picks the row backgrounds on the next getView pass:
 * the selected row, the row just above it, and every other row each get their own drawable. The
 * list is held by reference, so changes the owner makes appear after notifyDataSetChanged.
 */
package com.galbeto.sdk.ui.communications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.util.WidgetUtil;

import java.util.List;

import tn.phoenix.api.data.chatrooms.RoomInfo;

public class ChatRoomListAdapter extends BaseAdapter {
    protected List<RoomInfo> items;
    protected LayoutInflater inflater;
    /**
     * -1 means nothing is selected; no position equals -1 or -2, so every row gets the normal
     * background.
     */
    protected int selectedPosition = -1;

    public ChatRoomListAdapter(Context context, List<RoomInfo> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the room, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // A null convertView means there is no recycled row, so a new one is inflated and its
            // holder is built; later calls reuse the holder from the tag.
            convertView = inflater.inflate(R.layout.list_item_communications_chat_room, null);

            holder = new ViewHolder();
            holder.roomName = (TextView) convertView.findViewById(R.id.public_chat_room_name);
            holder.userCounter = (TextView) convertView.findViewById(R.id.public_chat_users_counter);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RoomInfo room = items.get(position);
        holder.roomName.setText(room.getTitle());
        // For example, a count of 12 gives "12 " followed by the participants string.
        holder.userCounter.setText(String.valueOf(room.getCount()) + " " +
                convertView.getContext().getString(R.string.chat_participants));

        // The background is set on every bind, because a recycled row may still carry the drawable
        // from its previous position.
        setItemBackground(position, convertView);

        return convertView;
    }

    protected void setItemBackground(int position, View convertView) {
        if (position == selectedPosition) {
            WidgetUtil.setBackgroundSavePadding(convertView, R.drawable.bg_chatlist_item_selected_selector);
        } else if (position == selectedPosition - 1) {
            WidgetUtil.setBackgroundSavePadding(convertView, R.drawable.bg_chatlist_item_normal_up_of_selected_selector);
        } else {
            WidgetUtil.setBackgroundSavePadding(convertView, R.drawable.bg_chatlist_item_normal_selector);
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    private class ViewHolder {
        TextView roomName;
        TextView userCounter;
    }
}
