/*
 * Models a user keyed by id, with communication and report flags, a vCard, a photo list and an
 * untyped tag. Equality and hash code depend only on id, so collections treat two instances with
 * the same id as one. A user can be copied shallowly through cloneFromUser or passed through a
 * Parcel. The tag is not written to the Parcel, so it comes back null.
 */
package com.galbeto.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.data.Photo;

/**
 * SDK model for user.
 * 
 * Contains user info: id, vCard, photos
 * 
 */
public class User implements Parcelable, Comparable<User> {

	private String id;
	private boolean isCommunicationAllowed;
	private boolean isReported;
	private VCard vCard;
	/**
	 * Starts empty so that addPhotoEntry works on users built without a list; setPhotoEntries and
	 * cloneFromUser replace it.
	 */
	private List<Photo> photoEntries = new ArrayList<Photo>();
	private Object tag;

	public User(User user) {
		cloneFromUser(user);
	}

	public User(String userId) {
		setId(userId);
	}

	/**
	 * @param user
	 *            - User in phoenix api
	 */
	public User(tn.phoenix.api.data.User user) {
		// Only the id is taken from the api user; the flags, vCard and photos keep their defaults.
		setId(user.getId());
	}

	public void cloneFromUser(User user) {
		// Copies references, not contents: the photo list and vCard become shared with the source
		// user, so later changes to that list show in both.
		id = user.getId();
		vCard = user.getVCard();
		isCommunicationAllowed = user.isCommunicationAllowed();
		isReported = user.isReported;
		photoEntries = user.getPhotoEntries();

		tag = user.getTag();
	}

	public User() {
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the isReported
	 */
	public boolean isReported() {
		return isReported;
	}

	/**
	 * @param isReported
	 *            the isReported to set
	 */
	public void setIsReported(boolean isReported) {
		this.isReported = isReported;
	}

	/**
	 * @return whether communication with this user is allowed
	 */
	public boolean isCommunicationAllowed() {
		return isCommunicationAllowed;
	}

	/**
	 * @param blockCommunication
	 *            if allow communication with this user.
	 */
	public void setCommunicationAllowed(boolean blockCommunication) {
		this.isCommunicationAllowed = blockCommunication;
	}

	public VCard getVCard() {
		return vCard;
	}

	public void setVCard(VCard vCard) {
		this.vCard = vCard;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag){
		this.tag = tag;
	}

	/**
	 * Method need for receiving user photo entries.
	 * 
	 * @return list of PhotoEntry objects
	 */
	public List<Photo> getPhotoEntries() {
		return photoEntries;
	}

	public void setPhotoEntries(List<Photo> photoEntries) {
		this.photoEntries = photoEntries;
		// Sorting here puts the primary photo first, while addPhotoEntry appends without sorting
		// again.
		sortUserPhotos();
	}

	public void addPhotoEntry(Photo photo) {
		this.photoEntries.add(photo);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof User))
			return false;
		User other = (User) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "User: [id=" + id + "]";
	}

	@Override
	public int compareTo(User another) {
		return 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the Parcel constructor: id, the two flags as ints, the photo
		// list, then the vCard.
		dest.writeString(this.id);
		dest.writeInt(isCommunicationAllowed ? 1 : 0);
		dest.writeInt(isReported ? 1 : 0);
		dest.writeTypedList(this.photoEntries);
		dest.writeParcelable(this.vCard, flags);
	}

	public static final Creator<User> CREATOR = new Creator<User>() {

		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	protected User(Parcel in) {
		this.id = in.readString();
		// Any positive int reads as true, which matches the 1 and 0 that writeToParcel writes.
		this.isCommunicationAllowed = in.readInt() > 0;
		this.isReported = in.readInt() > 0;

		this.photoEntries = in.createTypedArrayList(Photo.CREATOR);
		this.vCard = in.readParcelable(VCard.class.getClassLoader());
	}

	/**
	 * Moves the primary photo, if any, to the front of the list.
	 */
	public void sortUserPhotos() {

		// A null or empty list leaves nothing to move.
		if (photoEntries == null || photoEntries.isEmpty()) {
			return;
		}

		Photo primary = null;
		for (Photo photoEntry : photoEntries) {
			if (photoEntry.isPrimary()) {
				primary = photoEntry;
				break;
			}
		}

		// Only the first primary photo is moved; for [a, b(primary), c] the list becomes [b, a,
		// c].
		if (primary != null) {
			photoEntries.remove(primary);
			photoEntries.add(0, primary);
		}

	}
}
