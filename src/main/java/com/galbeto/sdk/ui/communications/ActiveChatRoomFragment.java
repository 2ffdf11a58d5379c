/*
 * Shows one chat room's messages in a list and sends the user's text to that room, with the room
 * id kept in chatId and saved across instance state. onStart registers for join and history RPC
 * results, incoming room messages, socket-connect messages and bus events, and onStop unregisters
 * them. A successful first join requests the room history, which is put ahead of any live messages
 * before the list scrolls to the bottom. Each incoming message is appended and either scrolled to
 * or, once history is loaded and the user has scrolled away, counted as unread.
 */
package com.galbeto.sdk.ui.communications;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.BusEventPaymentSuccess;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.ui.adapter.ChatRoomAdapter;
import com.galbeto.sdk.ui.widget.SenderSection;

import java.util.List;

import tn.phoenix.api.messages.SocketConnectedMessage;
import tn.phoenix.api.rpc.chatrooms.ChatRoomMessage;
import tn.phoenix.api.rpc.chatrooms.JoinRoomAction;
import tn.phoenix.api.rpc.chatrooms.LeaveRoomAction;
import tn.phoenix.api.rpc.chatrooms.RoomHistoryAction;

public class ActiveChatRoomFragment extends com.galbeto.sdk.ui.communications.BaseActiveChatFragment implements AbsListView.OnScrollListener {
    /**
     * Set true on a successful join; while true, a later join or socket reconnect does not request
     * the history again.
     */
    private boolean joinedInRoom;
    /**
     * Stays false until matching history arrives, so earlier incoming messages always scroll to
     * the bottom instead of being counted as unread.
     */
    private boolean isHistoryLoaded;
    /**
     * Set when a bottom scroll is posted and cleared by onScroll once the last row shows, so
     * messages arriving mid-scroll keep scrolling rather than becoming unread.
     */
    private boolean isBottomScrollRunning;

    /**
     * The room id is put straight into chatId; processExtras only replaces it when a saved state
     * bundle exists.
     */
    public static ActiveChatRoomFragment newInstance(String roomId) {
        ActiveChatRoomFragment fragment = new ActiveChatRoomFragment();
        fragment.setRoomId(roomId);
        return fragment;
    }

    public void setRoomId(String id) {
        this.chatId = id;
    }

    public String getRoomId() {
        return chatId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each registration here is undone in onStop, so these handlers only receive results while
        // the fragment is started.
        application.getNetworkManager().registerRPCAction(this, JoinRoomAction.class, RoomHistoryAction.class);
        application.getNetworkManager().registerRoomMessage(this, ChatRoomMessage.class);
        application.getNetworkManager().registerApiMessage(this, SocketConnectedMessage.class);
        application.getEventBus().register(this, BusEventCurrentUserInfoReceived.class, BusEventPaymentSuccess.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getNetworkManager().unregisterRPCActions(this);
        application.getNetworkManager().unregisterRoomMessages(this);
        application.getNetworkManager().unregisterApiMessage(this, SocketConnectedMessage.class);
        application.getEventBus().unregister(this);
    }

    private void onEvent(BusEventCurrentUserInfoReceived event) {
        ((ChatRoomAdapter) adapter).updateCurrentUserName();
        adapter.notifyDataSetChanged();
    }

    /**
     * Unregisters this event so one payment leads to one leave; the LeaveRoomAction registration
     * lets the leave result trigger a rejoin below.
     */
    private void onEvent(BusEventPaymentSuccess event) {
        application.getEventBus().unregister(this, BusEventPaymentSuccess.class);
        application.getNetworkManager().registerRPCAction(this, LeaveRoomAction.class);
        application.getChatManager().leaveRoom(chatId);
    }

    /**
     * A failed leave does not rejoin. A successful rejoin does not request history again because
     * joinedInRoom is already true.
     */
    private void onRPCAction(LeaveRoomAction action) {
        if (action.isSuccess()) {
            application.getChatManager().joinRoom(chatId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ChatRoomAdapter) adapter).updateCurrentUserName();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the progress indicator that initChatData may have shown before history arrived.
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
        if (adapter != null) {
            ((ChatRoomAdapter) adapter).cancelTimer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves the room when the fragment is destroyed, not on stop, so a stopped fragment stays
        // joined.
        application.getChatManager().leaveRoom(chatId);
    }

    @Override
    protected final BaseAdapter createAdapter() {
        if (adapter == null) {
            adapter = createChatRoomAdapter();
            adapter.setOnMessageClickListener(messageClickListener);
            adapter.setData(messages);
        }
        return adapter;
    }

    protected ChatRoomAdapter createChatRoomAdapter() {
        return new ChatRoomAdapter(getActivity());
    }

    @Override
    protected void initChatData() {
        // The join only happens while the socket is connected; otherwise onApiMessage joins when
        // the connection is reported.
        if (!joinedInRoom && application.getNetworkManager().isSocketConnected()) {
            application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressEnabledUI());
            application.getChatManager().joinRoom(chatId);
            joinedInRoom = false;
        }
    }

    @Override
    protected void sendChatMessage(String message) {
        application.getChatManager().sendChatMessage(chatId, message);
    }

    @Override
    public void initUI() {
        super.initUI();
        getListView().setOnScrollListener(this);
    }

    @Override
    protected SenderSection.SenderClickListener getSendButtonClickListener() {
        return senderClickListener;
    }

    private SenderSection.SenderClickListener senderClickListener = new SenderSection.SenderClickListener() {
        @Override
        public void onSendClick(String subject, String message) {
            // Null or empty input sends nothing, and the field is cleared only after a send.
            if (message != null && message.length() > 0) {
                trackClickEvent(GATracking.Label.USER);
                sendChatMessage(message);
                editTextSender.clear();
            }
        }
        @Override
        public String getIdentifier() {
            return chatId;
        }
    };

    @Override
    protected void scrollToBottom() {
        // Skipped unless resumed. The post runs after pending layout, and the getView check stops
        // it from running on a view that has since been destroyed.
        if (isResumed()) {
            isBottomScrollRunning = true;
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        getListView().smoothScrollToPosition(messages.size() - 1);
                    }
                }
            });
        }
    }

    private static final String EXTRAS_CHAT_ID = "extras_key_chat_id";


    @Override
    protected void processExtras(Bundle savedInstanceState) {
        // Without a saved bundle, the chatId set through newInstance is kept.
        if (savedInstanceState != null) {
            chatId = savedInstanceState.getString(EXTRAS_CHAT_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRAS_CHAT_ID, chatId);
        super.onSaveInstanceState(outState);
    }

    private void onRPCAction(ChatRoomMessage incomingMessage) {
        CommunicationsMessage message = CommunicationsMessage.obtainChatMessage(incomingMessage);
        // Read before the add, because the new row would otherwise be the last item. For example,
        // history loaded, user scrolled up and no scroll running: the message goes to unread
        // instead of scrolling.
        boolean isLastItemVisible = isLastItemVisible();
        messages.add(message);
        adapter.notifyDataSetChanged();
        if (isHistoryLoaded && !isLastItemVisible && !isBottomScrollRunning) {
            unreadMessages.add(message);
            updateUnreadMessagesLayout();
        } else {
            scrollToBottom();
        }
    }
    private void onRPCAction(RoomHistoryAction action) {
        // History for any other room is ignored, but the progress indicator is hidden in every
        // case.
        if (action.isSuccess() && action.getRoomId().equals(chatId)) {
            isHistoryLoaded = true;
            List<CommunicationsMessage> messageHistory = CommunicationsMessage.obtainChatMessages(action.getResponse().getResult().getData());
            // Inserted at index 0 so messages that arrived before the history stay after it.
            messages.addAll(0, messageHistory);
            adapter.notifyDataSetChanged();
            scrollToBottom();
        }
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
    }

    private void onRPCAction(JoinRoomAction action) {
        if (action.isSuccess()) {
            // History is requested only on the first successful join.
            if (!joinedInRoom) {
                application.getChatManager().requestChatRoomHistory(chatId);
            }
            joinedInRoom = true;
        }
    }

    @Override
    public void onApiMessage(SocketConnectedMessage action) {
        super.onApiMessage(action);
        // Reconnects join the room only if no join has succeeded yet.
        if (!joinedInRoom) {
            application.getChatManager().joinRoom(chatId);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Ends the bottom-scroll state once the last row is on screen.
        if (isLastItemVisible(view)) {
            isBottomScrollRunning = false;
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
