/*
 * Identifies one chat by type and id, with value equality so it can serve as a map key or be found
 * in a list, and can be parcelled between components. The parcel holds the id string and then the
 * type's ordinal, with -1 for no type, and createFromParcel reads them back in the same order.
 */
package com.galbeto.sdk.ui.communications;

import android.os.Parcel;
import android.os.Parcelable;

import com.galbeto.sdk.ui.fragment.CommunicationsFragment;

/**
 * One entry of the communications lists: a private chat (the id is the chat mate's user id) or a
 * chat room (the id is the room id). Two chats are equal when type and id match.
 */
public class CommunicationsChat implements Parcelable {

    /**
     * May be null; equals and hashCode treat a null id as a value of its own.
     */
    private String chatId;
    private CommunicationsFragment.ChatType type;

    public CommunicationsChat() {
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public CommunicationsFragment.ChatType getType() {
        return type;
    }

    public void setType(CommunicationsFragment.ChatType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CommunicationsChat)) {
            return false;
        }
        CommunicationsChat other = (CommunicationsChat) o;
        // Enum constants compare by identity; a null type equals only another null type.
        return type == other.type && (chatId == null ? other.chatId == null : chatId.equals(other.chatId));
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the same type and id give the same hash, and a null id with a
        // null type gives 0.
        return 31 * (chatId != null ? chatId.hashCode() : 0) + (type != null ? type.hashCode() : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatId);
        // The ordinal ties the parcel to the declaration order of ChatType, so the writer and
        // reader must use the same enum.
        dest.writeInt(type == null ? -1 : type.ordinal());
    }

    public static final Parcelable.Creator<CommunicationsChat> CREATOR = new Parcelable.Creator<CommunicationsChat>() {
        @Override
        public CommunicationsChat createFromParcel(Parcel in) {
            CommunicationsChat chat = new CommunicationsChat();
            chat.chatId = in.readString();
            int type = in.readInt();
            // -1 restores null; any other value indexes ChatType.values().
            chat.type = type < 0 ? null : CommunicationsFragment.ChatType.values()[type];
            return chat;
        }

        @Override
        public CommunicationsChat[] newArray(int size) {
            return new CommunicationsChat[size];
        }
    };
}
