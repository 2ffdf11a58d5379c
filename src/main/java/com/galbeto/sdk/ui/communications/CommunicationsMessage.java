/*
 * Wraps mail messages and chat-room messages in one type tagged MAIL or CHAT, so both kinds can
 * share a single list. The constructor is private, so the static methods are the only way to build
 * one. Chat-room messages are first turned into ChatMessage objects.
 */
package com.galbeto.sdk.ui.communications;

import com.galbeto.sdk.model.BaseNotification;
import com.galbeto.sdk.model.ChatMessage;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.rpc.chatrooms.ChatRoomMessage;

public class CommunicationsMessage {

    public enum CommunicationsMessageType {
        CHAT, MAIL;
    }

    private CommunicationsMessageType type;
    /**
     * Holds a MailMessage when the type is MAIL and a ChatMessage when it is CHAT.
     */
    private BaseNotification message;

    /*
    * Methods for creating CommunicationsMessage objects
    */
    public static List<CommunicationsMessage> obtainMailMessages(List<MailMessage> messages) {
        List<CommunicationsMessage> list = new ArrayList<CommunicationsMessage>();
        for (MailMessage mail : messages) {
            // Input order is kept, and an empty input gives an empty list.
            list.add(new CommunicationsMessage(CommunicationsMessageType.MAIL, mail));
        }
        return list;
    }

    public static List<CommunicationsMessage> obtainChatMessages(List<ChatRoomMessage> messages) {
        List<CommunicationsMessage> list = new ArrayList<CommunicationsMessage>();
        for(ChatRoomMessage message : messages){
            CommunicationsMessage item = obtainChatMessage(message);
            list.add(item);
        }
        return list;
    }

    public static CommunicationsMessage obtainChatMessage(ChatRoomMessage message) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setTime(message.getTime());
        chatMessage.setBody(message.getBody());
        // The sender is a User built from the user id alone. Other fields of the room message are
        // not copied.
        chatMessage.setSender(new User(message.getUserId()));
        return new CommunicationsMessage(CommunicationsMessageType.CHAT, chatMessage);
    }

    /*
    * Constructor
    */
    private CommunicationsMessage(CommunicationsMessageType type, BaseNotification message) {
        this.type = type;
        this.message = message;
    }

    /*
    * Getters for params
    */
    public CommunicationsMessageType getType(){
        return this.type;
    }

    public BaseNotification getMessage(){
        return this.message;
    }

}
