/*
 * Event carrying the chat to remove, set at construction and only readable afterwards.
 */
package com.galbeto.sdk.events;

import com.galbeto.sdk.ui.communications.CommunicationsChat;

public class BusEventRemoveConversation {

	private CommunicationsChat chat;
	
	public CommunicationsChat getChat() {
		return chat;
	}

	public BusEventRemoveConversation(CommunicationsChat chat) {
		this.chat = chat;
	}

}
