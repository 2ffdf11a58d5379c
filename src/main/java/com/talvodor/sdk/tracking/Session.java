/*
 * Models one tracking session: its database id, an optional string session id, a configuration id
 * whose setter raises values below 1 to 1, and the attached extra data. Two sessions are equal
 * when they share a nonzero id, or when they have the same session id (two nulls match) and the
 * same configuration id. The class is moved through a Parcel field by field in a fixed order.
 */
package com.talvodor.sdk.tracking;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvodor.sdk.db.EntityWithID;
import com.talvodor.sdk.util.HashCodeUtil;

import java.util.ArrayList;
import java.util.List;

public class Session implements Parcelable, EntityWithID {

	private long id;
	private String sessionID;
	private int configurationID;
	/**
	 * Starts as an empty list, and setExtraDataList stores the given list reference as it is.
	 */
	private List<ExtraData> extraDataList = new ArrayList<ExtraData>();
	
	public Session() {
		
	}
	
	public Session(long id) {
		this.id = id;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public int getConfigurationID() {
		return configurationID;
	}

	public void setConfigurationID(int configurationID) {
		// Example: -5 or 0 becomes 1 and 7 stays 7. A new Session keeps 0 until this setter runs.
		this.configurationID = configurationID < 1 ? 1 : configurationID;
	}

	public List<ExtraData> getExtraDataList() {
		return extraDataList;
	}

	public void setExtraDataList(List<ExtraData> extraDataList) {
		this.extraDataList = extraDataList;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Session other = (Session)o;
		// An id of 0 never matches by id, so unsaved sessions compare only by session id and
		// configuration id.
		boolean id = this.id != 0L && this.id == other.id;
		boolean uniqueKey = (sessionID == null && other.sessionID == null
			|| sessionID != null && sessionID.equals(other.sessionID))
			&& configurationID == other.configurationID;

		return id || uniqueKey;
	}

	@Override
	public int hashCode() {
		// Hashes only the session id and configuration id, the fields used in the key part of
		// equals.
		return HashCodeUtil.hash(23, (long) (this.sessionID != null ? this.sessionID.hashCode() : 0)
				+ this.configurationID);
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("Session: ");
		result.append("session ID->");
		result.append(sessionID);
		result.append("; ");
		result.append("configuration ID->");
		result.append(configurationID);
		result.append("; ");
		for (ExtraData data : extraDataList) {
			result.append("\n    ").append(data.toString());
		}
		return result.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match createFromParcel: id, session id, configuration id, then the typed
		// ExtraData list.
		dest.writeLong(id);
		dest.writeString(sessionID);
		dest.writeInt(configurationID);
		dest.writeTypedList(extraDataList);
	}

	public static Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
		public Session createFromParcel(Parcel in) {

			Session session = new Session();
			session.setId(in.readLong());
			session.setSessionID(in.readString());
			// Because this goes through the setter, a parcelled configuration id of 0 reads back
			// as 1.
			session.setConfigurationID(in.readInt());
			List<ExtraData> extraDataList = new ArrayList<ExtraData>();
			in.readTypedList(extraDataList, ExtraData.CREATOR);
			session.setExtraDataList(extraDataList);

			return session;
		}

		public Session[] newArray(int size) {
			return new Session[size];
		}
	};

}
