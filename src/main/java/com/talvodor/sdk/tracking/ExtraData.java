package com.talvodor.sdk.tracking;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvodor.sdk.db.EntityWithID;

/**
 * A key/value pair attached to a session and sent with its events.
 */
public class ExtraData implements Parcelable, EntityWithID {

	private long id;
	private String key;
	private String value;

	public ExtraData() {

	}

	public ExtraData(long id) {
		this.id = id;
	}

	public ExtraData(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ExtraData other = (ExtraData) o;
		// Equal by the same nonzero id (the join table gives id-only objects), or by equal non-null
		// key and value (a new object with id 0 matches its stored row).
		boolean id = this.id != 0L && this.id == other.id;
		boolean uniqueKey = key != null && key.equals(other.key) && value != null && value.equals(other.value);

		return id || uniqueKey;
	}

	@Override
	public int hashCode() {
		// equals matches by id or by key and value, so no field can feed the hash consistently.
		return 23;
	}

	@Override
	public String toString() {
		return "ExtraData: key->" + key + "; value->" + value + "; ";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(key);
		dest.writeString(value);
	}

	public static Parcelable.Creator<ExtraData> CREATOR = new Parcelable.Creator<ExtraData>() {
		public ExtraData createFromParcel(Parcel in) {
			ExtraData data = new ExtraData(in.readLong());
			data.setKey(in.readString());
			data.setValue(in.readString());
			return data;
		}

		public ExtraData[] newArray(int size) {
			return new ExtraData[size];
		}
	};
}
