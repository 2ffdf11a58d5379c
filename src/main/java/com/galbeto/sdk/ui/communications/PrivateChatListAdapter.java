/*
 * Binds a list of CommunicationsChat objects to swipe rows for the private chat list. getView
 * reuses or builds a row through createRow, then fills it through bindChat, which looks up the
 * chat mate and checks for unread mail. It then restores the row's open or closed look from the
 * SwipeListView and picks a background from the selected chat. Open state and paging only work
 * once the owner calls setListView and setLoadMoreChatsListener; without them rows draw closed and
 * no page is requested. The row buttons post remove or cancel events carrying whichever chat the
 * row shows when tapped.
 */
package com.galbeto.sdk.ui.communications;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventCancelRemoveConversation;
import com.galbeto.sdk.events.BusEventRemoveConversation;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.ChatListUserPhotoSection;
import com.galbeto.sdk.ui.widget.swipelistview.SwipeListView;
import com.galbeto.sdk.util.WidgetUtil;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the private chat list. Each row is a swipe row: the back view holds a delete icon and
 * the remove / cancel buttons, the front view (section_private_chat_list_front_view) shows the
 * chat mate. The remove and cancel buttons post the bus events the list fragment handles. The last
 * row asks the listener for the next page.
 */
public class PrivateChatListAdapter extends BaseAdapter {

    private final DatingApplication application;
    private final LayoutInflater inflater;
    private List<CommunicationsChat> chats = new ArrayList<CommunicationsChat>();
    private CommunicationsChat selectedChat;
    private SwipeListView listView;
    private PrivateChatListFragment.LoadMorePrivateChatsListener loadMoreListener;

    public PrivateChatListAdapter(FragmentActivity activity) {
        application = (DatingApplication) activity.getApplication();
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the caller's list itself rather than a copy and does not call notifyDataSetChanged, so
     * the caller must notify after setting or changing the data.
     */
    public void setData(List<CommunicationsChat> chats) {
        this.chats = chats;
    }

    public void setListView(SwipeListView listView) {
        this.listView = listView;
    }

    public void setLoadMoreChatsListener(PrivateChatListFragment.LoadMorePrivateChatsListener listener) {
        this.loadMoreListener = listener;
    }

    public CommunicationsChat getSelectedChat() {
        return selectedChat;
    }

    /**
     * Redraws every row because a new selection changes two backgrounds: the selected row and the
     * row above it.
     */
    public void setSelectedChat(CommunicationsChat chat) {
        this.selectedChat = chat;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so a chat's id changes whenever rows above it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows get their ViewHolder as a tag in createRow and reused rows keep it, so both
        // branches read the tag.
        if (convertView == null) {
            convertView = createRow(parent);
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommunicationsChat chat = chats.get(position);
        // Set on every bind because the remove and cancel handlers hold this holder and read chat
        // at click time. They must post the chat shown now, not the one the row was built for.
        holder.chat = chat;
        bindChat(holder, chat);

        // A recycled row may still be slid open from another position.
        boolean opened = listView != null && listView.isOpened(position);
        // An open row has its front view shifted left by the full list width, uncovering the back
        // view; in a 720 px list the front sits at -720. A closed row is reset to 0.
        ViewHelper.setTranslationX(holder.frontView, opened ? -parent.getWidth() : 0);
        // Both views are found by id in the inflated layout, and findViewById returns null when
        // the id is absent, hence the checks.
        if (holder.iconRoot != null) {
            ViewHelper.setAlpha(holder.iconRoot, opened ? 0 : 1);
        }
        if (holder.buttonsRoot != null) {
            ViewHelper.setAlpha(holder.buttonsRoot, opened ? 1 : 0);
        }

        setItemBackground(position, holder.frontView);

        // Fires every time the last row is bound, including redraws and scrolling back to it, so
        // the listener can be called more than once for the same page.
        if (position == getCount() - 1 && loadMoreListener != null) {
            loadMoreListener.loadMoreChatsListener();
        }
        return convertView;
    }

    /**
     * When the user manager has no user for the chat id, a bare User built from that id stands in,
     * so the avatar and the unread check still have an id. Without a vCard, the screen name shows
     * a placeholder string and the location is blank.
     */
    private void bindChat(ViewHolder holder, CommunicationsChat chat) {
        User user = application.getUserManager().findUserById(chat.getChatId());
        if (user == null) {
            user = new User(chat.getChatId());
        }
        if (user.getVCard() != null) {
            holder.screenName.setText(user.getVCard().getScreenName());
            holder.location.setText(user.getVCard().getCity() + ", " + user.getVCard().getCountry());
        } else {
            holder.screenName.setText(R.string.chatroom_empty_screenname_dummy);
            holder.location.setText("");
        }
        holder.avatar.bindData(user);
        holder.avatar.setNewMarkerVisible(hasUnreadMail(user));
    }

    /**
     * True if the vCard activity is flagged new, or if any unread mail held by the mail manager
     * was sent by this user, matched by id. The mail scan walks every item on each row bind.
     */
    private boolean hasUnreadMail(User user) {
        // mail that came before this session: the messenger list marks it new
        if (user.getVCard() != null && user.getVCard().getActivity() != null && user.getVCard().getActivity().isNew()) {
            return true;
        }
        for (MailMessage mail : application.getMailManager().getItems()) {
            if (mail.isUnread() && mail.getSender() != null && user.getId().equals(mail.getSender().getId())) {
                return true;
            }
        }
        return false;
    }

    protected void setItemBackground(int position, View frontView) {
        // indexOf matches by equals and gives -1 both when nothing is selected and when the
        // selected chat is not in the list. Example: a selection at index 3 gives row 3 the
        // selected drawable and row 2 the "up of selected" one. With -1, the middle test compares
        // against -2, which no position matches, so every row is normal.
        int selectedPosition = selectedChat == null ? -1 : chats.indexOf(selectedChat);
        if (position == selectedPosition) {
            WidgetUtil.setBackgroundSavePadding(frontView, R.drawable.bg_chatlist_item_selected_selector);
        } else if (position == selectedPosition - 1) {
            WidgetUtil.setBackgroundSavePadding(frontView, R.drawable.bg_chatlist_item_normal_up_of_selected_selector);
        } else {
            WidgetUtil.setBackgroundSavePadding(frontView, R.drawable.bg_chatlist_item_normal_selector);
        }
    }

    /**
     * The back view comes first and the front view last, as SwipeListView expects. The back view
     * holds the remove and cancel buttons that a slid-open row uncovers.
     */
    private View createRow(ViewGroup parent) {
        // FrameLayout draws children in the order they are added, so the back view added first
        // lies under the front view.
        FrameLayout row = new FrameLayout(parent.getContext());
        ViewHolder holder = new ViewHolder();

        LinearLayout backView = new LinearLayout(parent.getContext());
        backView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        backView.setBackgroundColor(0xFF8B1A1A);
        ImageButton removeButton = new ImageButton(parent.getContext());
        removeButton.setImageResource(android.R.drawable.ic_menu_delete);
        removeButton.setContentDescription(parent.getContext().getString(R.string.delete));
        ImageButton cancelButton = new ImageButton(parent.getContext());
        cancelButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        cancelButton.setContentDescription(parent.getContext().getString(android.R.string.cancel));
        backView.addView(removeButton);
        backView.addView(cancelButton);

        View frontView = inflater.inflate(R.layout.section_private_chat_list_front_view, row, false);

        // The back view fills the whole row, so its right-aligned buttons sit at the row's right
        // edge beneath the front view.
        row.addView(backView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        row.addView(frontView);

        holder.frontView = frontView;
        // The list fragment fades these when a row opens and closes.
        holder.iconRoot = frontView.findViewById(R.id.icon_root);
        holder.buttonsRoot = frontView.findViewById(R.id.buttons_layout);
        holder.screenName = (TextView) frontView.findViewById(R.id.chat_item_screenname);
        holder.location = (TextView) frontView.findViewById(R.id.chat_item_location);
        holder.avatar = (ChatListUserPhotoSection) frontView.findViewById(R.id.chat_item_avatar);
        row.setTag(holder);

        // A final copy for the anonymous listeners, which read rowHolder.chat when clicked rather
        // than when created.
        final ViewHolder rowHolder = holder;
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.getEventBus().post(new BusEventRemoveConversation(rowHolder.chat));
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.getEventBus().post(new BusEventCancelRemoveConversation(rowHolder.chat));
            }
        });
        return row;
    }

    private static class ViewHolder {
        CommunicationsChat chat;
        View frontView;
        View iconRoot;
        View buttonsRoot;
        TextView screenName;
        TextView location;
        ChatListUserPhotoSection avatar;
    }
}
