/*
 * Wraps the chat-room calls to the network manager and keeps the last successful rooms list plus a
 * per-session set of users who were already shown the first-to-be-read marker. Requests go out
 * through the network manager, and responses come back to the onRPCAction overloads, one per
 * action class registered in the constructor. A login event clears the per-user set, and
 * profile-card requests for many users are split into timed batches.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.os.Handler;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.util.Debug;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import tn.phoenix.api.data.SplitType;
import tn.phoenix.api.data.chatrooms.RoomInfo;
import tn.phoenix.api.data.chatrooms.SendRoomMessageResult;
import tn.phoenix.api.rpc.RPCResult;
import tn.phoenix.api.rpc.chatrooms.JoinRoomAction;
import tn.phoenix.api.rpc.chatrooms.RoomHistoryAction;
import tn.phoenix.api.rpc.chatrooms.RoomVCardRequestAction;
import tn.phoenix.api.rpc.chatrooms.RoomsListAction;
import tn.phoenix.api.rpc.chatrooms.SendMessageAction;

public class ChatManager {

    /**
     * Delay step, in milliseconds, between successive batches of profile-card requests.
     */
    private final int USER_INFO_LOAD_PERIOD = 1000;
    private final String TAG = "chatrooms_tag";

    private static ChatManager instance = null;

    private DatingApplication application;
    private Handler handler = new Handler();
    private HashSet<String> firstToBeReadShownUsers = new HashSet<String>();

    private List<RoomInfo> roomsList = new ArrayList<RoomInfo>();

    /**
     * Creates the single shared instance on first call and returns it thereafter.
     */
    public static ChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatManager(context);
        }
        return instance;
    }

    public ChatManager(Context context) {
        this.application = (DatingApplication) context.getApplicationContext();
        application.getNetworkManager().registerRPCAction(
                this,
                RoomsListAction.class,
                JoinRoomAction.class, RoomHistoryAction.class, RoomVCardRequestAction.class,
                SendMessageAction.class);
        application.getEventBus().register(this, BusEventLogin.class);
    }

    public void joinRoom(String rid) {
        Debug.logD(TAG, "requestJoinRoom " + rid);
        application.getNetworkManager().requestJoinChatRoom(rid);
    }

    public void leaveRoom(String rid) {
        Debug.logD(TAG, "requestLeaveRoom " + rid);
        application.getNetworkManager().requestLeaveChatRoom(rid);
    }

    public void quitFromChatRooms() {
        Debug.logD(TAG, "quitFromChatRooms");
        application.getNetworkManager().requestQuitChatRooms();
    }

    public void requestChatRoomHistory(String rid) {
        Debug.logD(TAG, "requestChatRoomHistory " + rid);
        application.getNetworkManager().requestChatRoomHistory(rid);
    }

    public void requestChatVCards(List<String> uids) {
        Debug.logD(TAG, "requestChatVCards size=" + uids.size());
        application.getNetworkManager().requestChatVCards(uids);
    }

    public void requestRoomsList() {
        application.getNetworkManager().requestChatRoomsList();
    }

    /**
     * Lists of up to 20 ids go out in one request; longer ones are cut into chunks of 20 posted at
     * 0, 1000, 2000 ms and so on. For example, 45 ids give batches [0,20), [20,40) and [40,45).
     * Each batch is a subList view of the caller's list, so that list must not be structurally
     * changed before the last batch runs.
     */
    public void requestChatVCardsByBathes(final List<String> uids) {
        if (uids.size() <= 20) {
            requestChatVCards(uids);
        } else {
            Debug.logD(TAG, "requestChatVCardsByBathes size=" + uids.size());
            int index = 0;
            int last = 0;
            while (last < uids.size()) {
                int first = index * 20;
                last = Math.min(first + 20, uids.size());
                final List<String> listToLoad = uids.subList(first, last);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Debug.logD(TAG, "requestChatVCardsByBathes request vcards batch size=" + listToLoad.size());
                        application.getNetworkManager().requestChatVCards(listToLoad);
                    }
                }, index * USER_INFO_LOAD_PERIOD);

                index++;
            }
        }
    }

    public void sendChatMessage(String rid, String message) {
        Debug.logD(TAG, "sendChatMessage rid=" + rid + " body=" + message);
        application.getNetworkManager().requestSendChatMessage(rid, message);
    }

    /**
     * Replaces the cached rooms only on success, so a failed request keeps the previous list.
     */
    private void onRPCAction(RoomsListAction action) {
        Debug.logD(TAG, "incoming RoomsListAction isSuccess=" + action.isSuccess());
        if (action.isSuccess()) {
            roomsList.clear();
            roomsList.addAll(action.getResponse().getResult().getData());
        }
    }

    private void onRPCAction(JoinRoomAction action) {
        Debug.logD(TAG, "incoming JoinRoomAction isSuccess=" + action.isSuccess());
    }

    private void onRPCAction(RoomVCardRequestAction action) {
        Debug.logD(TAG, "incoming RoomVCardRequestAction isSuccess=" + action.isSuccess());
    }

    private void onRPCAction(RoomHistoryAction action) {
        Debug.logD(TAG, "incoming RoomHistoryAction isSuccess=" + action.isSuccess());
    }

    /**
     * A missing response is ignored; an error status sends the returned message body to the
     * payment page.
     */
    private void onRPCAction(SendMessageAction action) {
        Debug.logD(TAG, "incoming RoomHistoryAction isSuccess=" + action.isSuccess());
        if (action.getResponse() == null) {
            return;
        }
        if (action.getResponse().getResult().getStatus() == RPCResult.Status.ERROR) {
            SendRoomMessageResult result = action.getResponse().getResult().getData();
            String body = result.getBody();
            application.getPaymentManager().showPaymentPage(body);
        }
    }

    public List<RoomInfo> getRoomsList() {
        return roomsList;
    }

    public boolean isFirstToBeReadShownForUser(String uid) {
        return firstToBeReadShownUsers.contains(uid);
    }

    /**
     * Remembers the user for the current session only; onEvent(BusEventLogin) clears the set on
     * each login.
     */
    public void setFirstToBeReadShownForUser(String uid) {
        firstToBeReadShownUsers.add(uid);
    }

    public void onEvent(BusEventLogin event) {
        firstToBeReadShownUsers.clear();
    }

    /**
     * True only when the current user is in the first-to-be-read split and the stored login index
     * is positive and not past the current login index. For example, a stored 3 with current 5
     * gives true, while a stored 0 gives false.
     */
    public boolean isFirstToBeReadPromotionCanBeShown() {

        boolean isSplit = application.getUserManager().isCurrentUserForSplit(SplitType.SPLIT_FIRST_TO_BE_READ);
        PreferenceManager preferenceManager = application.getPreferenceManager();
        int firstToBeRedLastSeen = preferenceManager.getLoginIndexWithFirstToBeReadFeature();
        return isSplit && firstToBeRedLastSeen > 0 && firstToBeRedLastSeen <= preferenceManager.getLoginIndex();
    }
}
