/*
 * Chat message with a text body, ordered oldest first by its time; the no-argument constructor
 * stamps the current clock time.
 */
package com.galbeto.sdk.model;

public class ChatMessage extends BaseNotification implements Comparable<ChatMessage> {
	private String body;
	
	public ChatMessage() {
		setTime(System.currentTimeMillis());
	}
	
	public ChatMessage(String body, User sender) {
		// The sender fills both the recipient slot and the sender slot.
		super(sender, sender);
		this.body = body;
	}
	
	public String getBody() {
		return body;
	}
	
	public void setBody(String body) {
		this.body = body;
	}
	
	@Override
	public int compareTo(ChatMessage another) {
		return time < another.getTime() ? -1 : time > another.getTime() ? 1 : 0;
	}
	
	@Override
	public String toString() {
		return sender + ": " + body;
	}
}
