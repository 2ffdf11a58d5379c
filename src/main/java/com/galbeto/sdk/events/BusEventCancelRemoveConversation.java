/*
 * Event carrying the chat whose removal is cancelled; the chat is fixed at construction and only
 * readable afterwards.
 */
package com.galbeto.sdk.events;

import com.galbeto.sdk.ui.communications.CommunicationsChat;

public class BusEventCancelRemoveConversation {

	private CommunicationsChat chat;
	
	public CommunicationsChat getChat() {
		return chat;
	}

	public BusEventCancelRemoveConversation(CommunicationsChat chat) {
		this.chat = chat;
	}

}
