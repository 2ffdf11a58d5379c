/*
 * Shows the chat rooms held by the application's chat manager. onActivityCreated copies the cached
 * list if there is one, and otherwise asks the server for it. Between onStart and onStop the
 * network manager sends RoomsListAction replies to onRPCAction and socket-connected events to
 * onApiMessage. The rooms list is shared with the adapter, so setData changes it in place and then
 * refreshes. The listener is told when the list arrives and when a room is picked. If none was
 * set, the parent fragment is used.
 */
package com.galbeto.sdk.ui.communications;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.data.chatrooms.RoomInfo;
import tn.phoenix.api.messages.SocketConnectedMessage;
import tn.phoenix.api.rpc.chatrooms.RoomsListAction;

public class ChatRoomListFragment extends ListFragment{
    public final String TAG = "ChatRoomListFragment";

    /**
     * The adapter holds this same instance, so it must be changed in place and never reassigned.
     */
    protected List<RoomInfo> rooms = new ArrayList<RoomInfo>();

    private ChatRoomListAdapter chatRoomsAdapter;
    private ChatRoomListFragmentListener chatRoomListener;

    private DatingApplication application;

    public static ChatRoomListFragment newInstance(){
        ChatRoomListFragment fragment = new ChatRoomListFragment();
        return fragment;
    }

    public void setChatRoomListener(ChatRoomListFragmentListener chatRoomListener) {
        this.chatRoomListener = chatRoomListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_communications_chat_rooms, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(chatRoomListener == null){
            // The parent fragment must implement the listener, or this cast throws
            // ClassCastException. Without a parent the listener stays null.
            chatRoomListener = ((ChatRoomListFragmentListener)getParentFragment());
        }
        chatRoomsAdapter = getChatRoomsAdapter();
        application = (DatingApplication) getActivity().getApplicationContext();
        if (application.getChatManager().getRoomsList().isEmpty()) {
            application.getChatManager().requestRoomsList();
        } else {
            // The listener is notified only when this instance still has no rooms, so it is not
            // told twice when the view is recreated.
            if (rooms.isEmpty()) {
                chatRoomListener.onChatRoomsListReceived();
            }
            setData(application.getChatManager().getRoomsList());
        }
        setListAdapter(chatRoomsAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // These registrations are undone in onStop, so events arrive only while the fragment is
        // started.
        application.getNetworkManager().registerRPCAction(this, RoomsListAction.class);
        application.getNetworkManager().registerApiMessage(this, SocketConnectedMessage.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getNetworkManager().unregisterRPCActions(this);
        application.getNetworkManager().unregisterApiMessage(this, SocketConnectedMessage.class);
    }

    private void onRPCAction(RoomsListAction action) {
        if (action.isSuccess()) {
            // After one successful reply the action is unregistered, so later list replies are
            // ignored until onStart registers it again.
            application.getNetworkManager().unregisterRPCActions(this);
            chatRoomListener.onChatRoomsListReceived();
            setData(application.getChatManager().getRoomsList());
        }
    }

    protected ChatRoomListAdapter getChatRoomsAdapter() {
        return new ChatRoomListAdapter(getActivity(), rooms);
    }

    protected void setData(List<RoomInfo> rooms) {
        this.rooms.clear();
        this.rooms.addAll(rooms);
        refresh();
    }
    protected void refresh() {
        chatRoomsAdapter.notifyDataSetChanged();
        // The list view is touched only while resumed. The adapter notification alone covers the
        // other states.
        if (isResumed()) {
            getListView().invalidate();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        RoomInfo item = rooms.get(position);
        chatRoomListener.onChatRoomSelected(item);
        // The listener is told first, then the row is highlighted by looking up the room's rid in
        // the list.
        setChatSelected(item.getRid());
    }

    public void clearSelection() {
        setChatSelected("");
    }
    
    public void setChatSelected(String selectedChatRoomJid) {
        // Called before onActivityCreated, there is no adapter yet and the call does nothing.
        if (chatRoomsAdapter == null) {
            return;
        }
        // The position stays -1 when no rid matches, which clears the adapter's highlight.
        int checkItemPos = -1;
        for (RoomInfo room : rooms) {
            if (room.getRid().equals(selectedChatRoomJid)) {
                checkItemPos = rooms.indexOf(room);
                break;
            }
        }

        if (isResumed()) {
            getListView().setItemChecked(checkItemPos, true);
        }
        chatRoomsAdapter.setSelectedPosition(checkItemPos);
        refresh();
    }

    public void onApiMessage(SocketConnectedMessage action) {
        // On reconnect the list is requested only if the cache is still empty.
        if (application.getChatManager().getRoomsList().isEmpty()) {
            application.getChatManager().requestRoomsList();
        }
    }

    public static interface ChatRoomListFragmentListener{
        public void onChatRoomSelected(RoomInfo selectedRoom);
        public void onChatRoomsListReceived();
    }
}
