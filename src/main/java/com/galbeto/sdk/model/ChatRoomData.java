/*
 * Plain holder for a chat room's JID, title, numeric chat type and a user id, which can be passed
 * in a Parcel. The private Parcel constructor and writeToParcel must read and write the four
 * fields in the same order.
 */
package com.galbeto.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatRoomData implements Parcelable {

	private String chatroomJid;
	private String chatroomTitle;
	private int chatType;
	private String userId;
	
	/**
	 * Leaves every field at its default, null strings and type 0, until the setters run.
	 */
	public ChatRoomData() {
		
	}
	
	/**
	 * Read order mirrors writeToParcel: JID, title, type, user id; adding a field means changing
	 * both.
	 */
	private ChatRoomData(Parcel source) {
		chatroomJid = source.readString();
		chatroomTitle = source.readString();
		chatType = source.readInt();
		userId = source.readString();
	}
	
	public String getChatroomJid() {
		return chatroomJid;
	}
	
	public void setChatroomJid(String chatroomJid) {
		this.chatroomJid = chatroomJid;
	}
	
	public String getChatroomTitle() {
		return chatroomTitle;
	}
	
	public void setChatroomTitle(String chatroomTitle) {
		this.chatroomTitle = chatroomTitle;
	}
	
	public int getChatType() {
		return chatType;
	}
	
	public void setChatType(int chatType) {
		this.chatType = chatType;
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(chatroomJid);
		dest.writeString(chatroomTitle);
		dest.writeInt(chatType);
		dest.writeString(userId);
	}
	
	/** Creator for parcelable */
	public static final Parcelable.Creator<ChatRoomData> CREATOR = new Parcelable.Creator<ChatRoomData>() {

		@Override
		public ChatRoomData createFromParcel(Parcel source) {
			return new ChatRoomData(source);
		}

		@Override
		public ChatRoomData[] newArray(int size) {
			return new ChatRoomData[size];
		}
	};
}
