/*
 * Mail message model that adds mail fields to inherited sender, recipient, time and unread state.
 * It is filled from JSON through Gson field mapping and can pass between Android components as a
 * Parcelable. Identity is the id alone: equals and hashCode ignore every other field. Two nested
 * enums give each message a type, stored as an int key, and a folder, stored as a string key. Each
 * enum maps its constants to string resources for display.
 */
package com.galbeto.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galbeto.sdk.R;
import com.google.gson.annotations.SerializedName;

import tn.phoenix.api.data.payment.BehaviourBannerData;

public class MailMessage extends BaseNotification implements Parcelable {

    /**
     * Gson reads the body from the JSON key "message"; fromAdmin below is read from "from_admin".
     */
    @SerializedName("message")
    private String body;
    private String subject;
    private String replyId;
    @SerializedName("from_admin")
    private boolean fromAdmin;
    private MailFolder folder;
    private MailType type;

    private String id;

    /**
     * These four fields are not written to the Parcel, so a message rebuilt by CREATOR has them at
     * their defaults: false, 0, null and false.
     */
    private boolean isShowedInNotifications;
    private int sessionId;
    private BehaviourBannerData behaviourBanners;
    private boolean canBeRead;

    public MailMessage() {
        super();
    }

    public MailMessage(MailFolder folder) {
        super();
        this.folder = folder;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public MailFolder getFolder() {
        return folder;
    }

    public void setFolder(MailFolder mailFolder) {
        this.folder = mailFolder;
    }

    /**
     * Never returns null; an unset type reads as DEFAULT.
     */
    public MailType getType() {
        return type == null ? MailType.DEFAULT : type;
    }

    public void setType(MailType mailType) {
        this.type = mailType;
    }

    public boolean isFromAdmin() {
        return fromAdmin;
    }

    public void setFromAdmin(boolean fromAdmin) {
        this.fromAdmin = fromAdmin;
    }

    public void setIsShowedAtNotifications(boolean isShowedInNotifications) {
        this.isShowedInNotifications = isShowedInNotifications;
    }

    public boolean isShowedAtNotifications() {
        return isShowedInNotifications;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match createFromParcel field for field. A null folder fails here
     * because ordinal() is called on it, while a null type is written as DEFAULT's key.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(replyId);
        dest.writeString(subject);
        dest.writeString(body);
        dest.writeInt(folder.ordinal());
        dest.writeParcelable(recipient, flags);
        dest.writeParcelable(sender, flags);
        dest.writeLong(time);
        dest.writeInt(unread ? 1 : 0);
        dest.writeInt(fromAdmin ? 1 : 0);
        dest.writeInt(type == null ? MailType.DEFAULT.getKey() : type.getKey());
    }

    public static final Parcelable.Creator<MailMessage> CREATOR = new Parcelable.Creator<MailMessage>() {
        public MailMessage[] newArray(int size) {
            return new MailMessage[size];
        }

        @Override
        public MailMessage createFromParcel(Parcel in) {
            MailMessage message = new MailMessage();
            message.setId(in.readString());
            message.setReplyId(in.readString());
            message.setSubject(in.readString());
            message.setBody(in.readString());
            // The folder comes back by ordinal, so the declaration order INBOX, SENT, TRASH is
            // part of the parcel format.
            message.setFolder(MailFolder.values()[in.readInt()]);
            // Sender and recipient are read as Parcelable User objects, and User's class loader is
            // passed so readParcelable can resolve their class.
            message.setRecipient((User) in.readParcelable(User.class.getClassLoader()));
            message.setSender((User) in.readParcelable(User.class.getClassLoader()));
            message.setTime(in.readLong());
            message.setUnread((in.readInt() == 1) ? true : false);
            message.setFromAdmin(in.readInt() == 1);
            // Indexes values() with the key written above. This works because each MailType key
            // equals its ordinal; for example, WINK is key 4 and sits at position 4. A key outside
            // 0..5 throws ArrayIndexOutOfBoundsException.
            message.setType(MailType.values()[in.readInt()]);
            return message;
        }
    };

    /**
     * The hash depends only on id and equals 31 + id.hashCode(). A null id throws
     * NullPointerException, so the id must be set before the message goes into a hash-based
     * collection.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id.hashCode();
        return result;
    }

    /**
     * Equal when both objects are exactly MailMessage and their ids are equal; subject, body and
     * folder are ignored. A null id on this object throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MailMessage other = (MailMessage) obj;
        if (!id.equals(other.id))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "MailMessage [subject=" + subject + ", body=" + body + ", time=" + time + ", unread=" + unread
                + ", sender=" + sender + ", recipient=" + recipient + ", mail folder=" + folder + ", mail type="
                + type + ", replyId=" + replyId + ", fromAdmin=" + fromAdmin + ", id=" + id + "]";
    }

    /**
     * Kinds of mail. getResource returns a string resource for ICE_BREAKER, FLIRTCAST and
     * AUTO_REPLY, and 0 for DEFAULT, WINK and FROM_ADMIN, meaning no label is defined for those.
     */
    public static enum MailType implements ResourceHolder {
        DEFAULT(0), ICE_BREAKER(1), FLIRTCAST(2), AUTO_REPLY(3), WINK(4), FROM_ADMIN(5) ;

        private final int key;

        MailType(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }

        public int getResource() {
            switch (this) {
                case ICE_BREAKER:
                    return R.string.mail_type_icebreaker;
                case FLIRTCAST:
                    return R.string.mail_type_flirtcast;
                case AUTO_REPLY:
                    return R.string.mail_type_autoreply;
                default:
                    return 0;
            }
        }

        /**
         * Linear search by key; an unknown key throws IllegalArgumentException.
         */
        public static MailType valueOfKey(int key) throws IllegalArgumentException {
            for (MailType type : MailType.values()) {
                if (type.getKey() == key) {
                    return type;
                }
            }
            throw new IllegalArgumentException("No such property type: " + key);
        }
    }

    /**
     * Mail folders keyed by lowercase strings. valueOfKey matches case-sensitively, so "Inbox" or
     * null throws IllegalArgumentException.
     */
    public static enum MailFolder implements ResourceHolder {
        INBOX("inbox"), SENT("sent"), TRASH("trash");

        private final String key;

        MailFolder(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public int getResource() {
            switch (this) {
                case INBOX:
                    return R.string.mail_type_inbox;
                case SENT:
                    return R.string.mail_type_sent;
                case TRASH:
                    return R.string.mail_type_trash;
                default:
                    return 0;
            }
        }

        public static MailFolder valueOfKey(String key) throws IllegalArgumentException {
            for (MailFolder type : MailFolder.values()) {
                if (type.getKey().equals(key)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("No such property type: " + key);
        }
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public BehaviourBannerData getBehaviourBanners() {
        return behaviourBanners;
    }

    public void setBehaviourBanners(BehaviourBannerData behaviourBanners) {
        this.behaviourBanners = behaviourBanners;
    }

    public boolean isCanBeRead() {
        return canBeRead;
    }

    public void setCanBeRead(boolean canBeRead) {
        this.canBeRead = canBeRead;
    }
}
