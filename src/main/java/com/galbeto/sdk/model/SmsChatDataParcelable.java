/*
 * Carries SmsChatData across Android Parcels. One constructor copies the fields from an existing
 * SmsChatData, writeToParcel flattens them, and CREATOR rebuilds an instance through the Parcel
 * constructor. The two booleans go first as single bytes, then eight strings follow in a fixed
 * order.
 */
package com.galbeto.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import tn.phoenix.api.data.SmsChatData;

public class SmsChatDataParcelable extends SmsChatData implements Parcelable {

	public static final Creator<SmsChatDataParcelable> CREATOR = new Creator<SmsChatDataParcelable>() {
		@Override
		public SmsChatDataParcelable createFromParcel(Parcel source) {
			return new SmsChatDataParcelable(source);
		}

		@Override
		public SmsChatDataParcelable[] newArray(int size) {
			return new SmsChatDataParcelable[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes: both flags as bytes, then toUserId, msisdn,
	 * locale, latestCommunicationId, city, login, photoUrl and serviceMessage. Reordering either
	 * side shifts every later field.
	 */
	public SmsChatDataParcelable(Parcel source) {
		this.isSmsChatAvailable = source.readByte() == 1;
		this.isOneClickAvailable = source.readByte() == 1;
		this.toUserId = source.readString();
		this.msisdn = source.readString();
		this.locale = source.readString();
		this.latestCommunicationId = source.readString();
		this.city = source.readString();
		this.login = source.readString();
		this.photoUrl = source.readString();
		this.serviceMessage = source.readString();

	}

	public SmsChatDataParcelable(SmsChatData smsData) {
		this.isSmsChatAvailable = smsData.isSmsChatAvailable();
		this.isOneClickAvailable = smsData.isOneClickAvailable();
		this.latestCommunicationId = smsData.getLatestCommunicationId();
		this.toUserId = smsData.getToUserId();
		this.msisdn = smsData.getMsisdn();
		this.locale = smsData.getLocale();
		this.city = smsData.getCity();
		this.login = smsData.getLogin();
		this.photoUrl = smsData.getPhotoUrl();
		this.serviceMessage = smsData.getServiceMessage();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		// Each flag is written as byte 1 for true and 0 for false, and the reader treats only 1 as
		// true.
		parcel.writeByte((byte) (this.isSmsChatAvailable ? 1 : 0));
		parcel.writeByte((byte) (this.isOneClickAvailable ? 1 : 0));
		parcel.writeString(this.toUserId);
		parcel.writeString(this.msisdn);
		parcel.writeString(this.locale);
		parcel.writeString(this.latestCommunicationId);
		parcel.writeString(this.city);
		parcel.writeString(this.login);
		parcel.writeString(this.photoUrl);
		parcel.writeString(this.serviceMessage);
	}
}
