/*
 * A chat-room list adapter built on ActiveChatAdapter. It queues the ids of message senders that
 * have no vCard and sends them in batches from a Timer that runs every second. It redraws when a
 * room vCard request succeeds, and it styles a message differently when the body contains "@"
 * followed by the current user's screen name. The UI thread fills the queue in getUser and the
 * timer thread empties it, so both lock on idsToLoad. The constructor starts the timer and
 * registers for the RPC action, and cancelTimer stops both.
 */
package com.galbeto.sdk.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.ChatMessage;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.communications.ActiveChatAdapter;
import com.galbeto.sdk.ui.communications.CommunicationsMessage;
import com.galbeto.sdk.util.WidgetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tn.phoenix.api.rpc.chatrooms.RoomVCardRequestAction;

public class ChatRoomAdapter extends ActiveChatAdapter {

    /**
     * In milliseconds. The same value is used as the delay before the first run.
     */
    private final int CHECK_VCARDS_PERIOD = 1000;
    private Timer getVCardsTimer = new Timer();
    private List<String> idsToLoad = new ArrayList<String>();
    /**
     * Runs on the Timer's own thread. It takes every queued id, empties the queue and sends the
     * taken ids in one request.
     */
    private TimerTask loadVCardsTask = new TimerTask() {
        @Override
        public void run() {
            List<String> batch;
            synchronized (idsToLoad) {
                if (idsToLoad.isEmpty()) return;
                batch = new ArrayList<String>(idsToLoad);
                idsToLoad.clear();
            }
            application.getChatManager().requestChatVCards(batch);
        }
    };
    private String appealToCurrentUser;

    public ChatRoomAdapter(Activity context) {
        super(context);
        // The first run comes one second after construction, and each later run comes one second
        // after the previous one.
        getVCardsTimer.schedule(loadVCardsTask, CHECK_VCARDS_PERIOD, CHECK_VCARDS_PERIOD);
        application.getNetworkManager().registerRPCAction(this, RoomVCardRequestAction.class);
        updateCurrentUserName();
    }

    public void cancelTimer() {
        // Timer.cancel cannot be undone, so this adapter cannot start batching again after this
        // call.
        getVCardsTimer.cancel();
        application.getNetworkManager().unregisterRPCActions(this);
    }

    @Override
    protected User getUser(CommunicationsMessage messageBox) {
        User user = super.getUser(messageBox);
        // Each redraw before the next batch can queue the same id again, because the list does not
        // remove duplicates.
        if (user.getVCard() == null) {
            synchronized (idsToLoad) {
                idsToLoad.add(user.getId());
            }
        }
        return user;
    }

    @Override
    protected boolean isNeedToBlur(ItemViewType type, CommunicationsMessage item) {
        return false;
    }

    /**
     * Only a successful action redraws the list, so a failed one leaves the rows as they were.
     */
    private void onRPCAction(RoomVCardRequestAction action) {
        if (action.isSuccess()) {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        CommunicationsMessage message = getItem(position);
        // The row's tag is cast to ViewHolder, so every row returned by the parent class must
        // carry one.
        ViewHolder holder = ((ViewHolder) view.getTag());
        updateMessageBackground(message, holder);
        return view;
    }

    protected void updateMessageBackground(CommunicationsMessage messageBox, ViewHolder holder) {
        ChatMessage message = (ChatMessage) messageBox.getMessage();

        int dateColor;
        int bgMessageDrawable;
        int bgBlurResId;
        int bgPhotoResId;

        // One test picks all four resources, so the bubble, blur, photo triangle and time color
        // always match each other.
        boolean forCurrentUser = isChatMessageForCurrentUser(message);

        dateColor = forCurrentUser ? R.color.Chat_Message_Time_ForCurrentUser : R.color.Chat_Message_Time;
        bgMessageDrawable = forCurrentUser ? R.drawable.bg_chat_message_for_current_user : R.drawable.bg_chat_message;
        bgBlurResId = forCurrentUser ? R.color.Chat_Message_Blur_Background_ForCurrentUser : R.color.Chat_Message_Blur_Background;
        bgPhotoResId = forCurrentUser ? R.drawable.ic_chat_photo_cover_triangle_for_current_user : R.drawable.ic_chat_photo_cover_triangle;

        // Each part is skipped when the row's layout does not have it.
        if (holder.messageRoot != null) {
            WidgetUtil.setBackgroundSavePadding(holder.messageRoot, bgMessageDrawable);
        }

        if (holder.blurLayout != null) {
            holder.blurLayout.setBackgroundResource(bgBlurResId);
        }

        if (holder.userPhotoTriangle != null) {
            holder.userPhotoTriangle.setImageResource(bgPhotoResId);
        }

        if (holder.time != null) {
            holder.time.setTextColor(application.getResources().getColor(dateColor));
        }
    }

    protected boolean isChatMessageForCurrentUser(ChatMessage message) {
        // This is a plain substring test: for the screen name Sam, the text "@Sam" is found in "hi
        // @Sam" and also inside "@Samuel". A message with no body never counts.
        return message.getBody() != null ? message.getBody().contains(appealToCurrentUser) : false;
    }

    public void updateCurrentUserName() {
        // Needs a current user with a vCard. The mention text is stored, so call this again after
        // the screen name changes.
        appealToCurrentUser = "@" + userManager.getCurrentUser().getVCard().getScreenName();
    }

    @Override
    protected boolean needProcessLinksInMessage() {
        return false;
    }
}
