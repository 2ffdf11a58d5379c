package com.galbeto.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notification from sender to recipient that starts unread and can be passed through a Parcel.
 * Two winks are equal when they are of the same class, have equal recipients, and have equal or
 * both-null senders, with users compared by id.
 */
public class Wink extends BaseNotification implements Parcelable {

	public Wink() {
		this.unread = true;
	}

	public Wink(User recipient, User sender) {
		super(recipient, sender);
		this.unread = true;
	}

	@Override
	public int hashCode() {
		int hash = 33;
		// Summing gives the same hash when sender and recipient are swapped; equals still tells
		// those two winks apart.
		hash += (sender == null) ? 0 : sender.hashCode();
		hash += (recipient == null) ? 0 : recipient.hashCode();
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Wink other = (Wink) obj;
		// A null recipient makes this wink unequal to every instance other than itself.
		if (recipient == null || !recipient.equals(other.getRecipient())) {
			return false;
		}
		if (sender == null ? other.getSender() != null : !sender.equals(other.getSender()))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Wink: [sender=" + sender + ", recipient=" + recipient + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.recipient, flags);
		dest.writeParcelable(this.sender, flags);
		dest.writeLong(this.time);
		dest.writeInt(unread ? 1 : 0);
		dest.writeInt(isDeleted ? 1 : 0);
	}

	public static final Creator<Wink> CREATOR = new Creator<Wink>() {
		@Override
		public Wink[] newArray(int size) {
			return new Wink[size];
		}

		@Override
		public Wink createFromParcel(Parcel source) {
			// The no-arg constructor sets unread to true, but the value read below overrides it.
			// Fields are read in the order writeToParcel writes them.
			Wink result = new Wink();
			result.recipient = source.readParcelable(User.class.getClassLoader());
			result.sender = source.readParcelable(User.class.getClassLoader());
			result.time = source.readLong();
			result.unread = source.readInt() == 1;
			result.isDeleted = source.readInt() == 1 ? true : false;
			return result;
		}
	};
}
