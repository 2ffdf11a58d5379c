/*
 * Notification asking a user for an activity, recognised as a photo request or a photo-uploaded
 * notice through the activityType string. Identity rests on the sender and recipient pair alone.
 * The object travels between components as a Parcelable whose write order and read order must stay
 * aligned.
 */
package com.galbeto.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Ask for activity notification.
 *
 */
public class AskForActivity extends BaseNotification implements Parcelable {
	private static final String ASK_FOR_A_PHOTO_REQUEST = "askForPhoto";
	private static final String ASK_FOR_PHOTO_UPLOADED = "askForPhotoUploaded";
	
	private String activityType;
	
	/**
	 * Both constructors start the notification unread.
	 */
	public AskForActivity() {
		unread = true;
	}
	
	public AskForActivity(User recipient, User sender) {
		super(recipient, sender);
		
		unread = true;
	}
	
	public String getActivity() {
		return activityType;
	}
	
	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}
	
	@Override
	public int hashCode() {
		// Adding the two hashes makes the value the same whichever user is sender and whichever is
		// recipient; equal objects share both users, so the hash stays consistent with equals.
		return (sender == null ? 0 : sender.hashCode()) + 33
				+ (recipient == null ? 0 : recipient.hashCode());
	}

	@Override
	public boolean equals(Object obj) {

		boolean result = true;

		if (this == obj) {
			result = true;
		} else if (obj == null) {
			result = false;
		} else if (getClass() != obj.getClass()) {
			result = false;
		} else {
			AskForActivity other = (AskForActivity) obj;
			// A null recipient makes two distinct objects unequal; activityType, time, unread and
			// isDeleted play no part.
			if (recipient != null && recipient.equals(other.getRecipient())) {
				if (sender == null ? other.getSender() != null : !sender.equals(other.getSender())) {
					result = false;
				}
			} else {
				result = false;
			}
		}

		return result;
	}
	
	@Override
	public String toString() {
		return "AskFor: [sender=" + sender + ", recipient=" + recipient + "]";
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match createFromParcel exactly; booleans are written as 1 or 0
		// ints.
		dest.writeParcelable(recipient, flags);
		dest.writeParcelable(sender, flags);
		dest.writeLong(time);
		dest.writeInt(unread ? 1 : 0);
		dest.writeInt(isDeleted ? 1 : 0);
		dest.writeString(activityType);
	}
	
	/**
	 * Parcelable creator
	 */
	public static final Parcelable.Creator<AskForActivity> CREATOR = new Creator<AskForActivity>() {
		
		@Override
		public AskForActivity[] newArray(int size) {
			return (new AskForActivity[size]);
		}
		
		@Override
		public AskForActivity createFromParcel(Parcel source) {
			AskForActivity askForActivity = new AskForActivity();
			askForActivity.recipient = source.readParcelable(User.class.getClassLoader());
			askForActivity.sender = source.readParcelable(User.class.getClassLoader());
			askForActivity.time = source.readLong();
			// Any stored value other than 1 reads back as false.
			askForActivity.unread = source.readInt() == 1;
			askForActivity.isDeleted = source.readInt() == 1;
			askForActivity.activityType = source.readString();
			
			return askForActivity;
		}
	};

	/**
	 * Checking if ask for activity is regarding to ask for a photo
	 */
	public boolean isAskForAPhoto() {
		// Calling equals on the constant returns false for a null activityType instead of
		// throwing.
		return ASK_FOR_A_PHOTO_REQUEST.equals(activityType);
	}
	
	/**
	 * Checking if some upload photo activity is regarding ask for a photo.
	 */
	public boolean isAskForAPhotoUploaded() {
		return ASK_FOR_PHOTO_UPLOADED.equals(activityType);
	}
}
