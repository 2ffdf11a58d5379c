package com.talvodor.sdk.tracking;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.talvodor.sdk.db.EntityWithID;
import com.talvodor.sdk.util.HashCodeUtil;

/**
 * <p> Class witch used in sdk for events creating and storage.</p>
 * 
 * <p>
 * Event contains the following fields:
 * <li>type - action type
 * <li>title - category name
 * <li>name - action name
 * <li>place - action place (browser url, android activity...)
 * <li>referrer - from witch activity you returned to this o new where you go (optional)
 * <li>value - value associated with event
 * <li>customAttribute1-3 - any additional data assigned to an object
 * <li>creationDate - time when event was formed and recorded (milliseconds)
 * <li>sessionID - session ID witch this event is associated
 * <li>isSent - event sent or not
 * </p>
 */
public class Event implements Parcelable, EntityWithID {

	private long id;
	private Type type;
	private String title;
	private String name;
	private String place;
	private String referrer;
	private double value;
	private String customAttribute1;
	private String customAttribute2;
	private String customAttribute3;
	private long creationDate;
	private long sessionID;
	private boolean isSent;

	/**
   * Constructor
   * <p>Use Event() if you want to create an event of type OTHER without extra info</p>
   *
   */
	public Event() {
		// Default event: type OTHER, no title, name or place, value 0.
		this(Type.OTHER, null);
	}

	/**
	 * Constructor
	 * <p>Use Event(Type, String) if you want to create an event using an enum type without specific name 
	 * and place</p>
	 * @param type enum type of event
	 * @param title category name
	 * 
	 */
	public Event(Type type, String title) {
		this(type, title, null, 0, null, null, null);
	}
	
	/**
	 * Constructor
	 * <p>Use Event(Type, String, String) if you want to create an event using an enum type and place 
	 * without specific name</p>
	 * @param type enum type of event
	 * @param title category name
	 * @param place place of event
	 * 
	 */
	public Event(Type type, String title, String place) {
		this(type, title, place, 0, null, null, null);
	}
	
	/**
	 * Constructor
	 * <p>Use Event(Type, String, String, double, String, String, String) if you want to create an event using
	 *  an enum type, place, value and custom attributes of event.</p>
	 * @param type enum type of event
	 * @param title category name
	 * @param place place of event
	 * @param value value of event
	 * 
	 */
	public Event(Type type, String title, String place, double value, String customAttribute1, String customAttribute2,
			String customAttribute3) {
		this(type, title, null, place, value, customAttribute1, customAttribute2, customAttribute3);
	}

	public Event(Type type, String title, String name, String place, double value, String customAttribute1, String customAttribute2,
	String customAttribute3) {
		this(type, title, name, place, null, value, customAttribute1, customAttribute2, customAttribute3);
	}
	
	/**
	 * Constructor
	 * <p>Use this constructor if you want to create an event using an enum type,
	 *  name, place, referrer, value and custom attributes of this event</p>
	 * @param type enum type of event
	 * @param title category name
	 * @param name name of event
	 * @param place place of event
	 * @param referrer referrer of event (use if event return to another activity)
	 * @param value value of event
	 * 
	 */
	public Event(Type type, String title, String name, String place, String referrer, double value, String customAttribute1, String customAttribute2,
			String customAttribute3) {
		this.type = type;
		this.title = title;
		this.name = name;
		this.place = place;
		this.referrer = referrer;
		this.value = value;
		this.customAttribute1 = customAttribute1;
		this.customAttribute2 = customAttribute2;
		this.customAttribute3 = customAttribute3;
		// The creation time is taken when the object is built, not when it is tracked or stored.
		this.creationDate = System.currentTimeMillis();
	}

	@Override
	public long getId() {
		return id;
	}
	
	@Override
	public void setId(long id) {
		this.id = id;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getReferrer() {
		return referrer;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getCustomAttribute1() {
		return customAttribute1;
	}

	public void setCustomAttribute1(String customAttribute1) {
		this.customAttribute1 = customAttribute1;
	}

	public String getCustomAttribute2() {
		return customAttribute2;
	}

	public void setCustomAttribute2(String customAttribute2) {
		this.customAttribute2 = customAttribute2;
	}

	public String getCustomAttribute3() {
		return customAttribute3;
	}

	public void setCustomAttribute3(String customAttribute3) {
		this.customAttribute3 = customAttribute3;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}

	public long getSessionID() {
		return sessionID;
	}

	public void setSessionID(long sessionID) {
		this.sessionID = sessionID;
	}

	public boolean isSent() {
		return this.isSent;
	}

	public void setSent(boolean isSent) {
		this.isSent = isSent;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Event other = (Event) o;

		// Two events are equal if they share a nonzero id, or if type, title and name are all
		// non-null and equal and value matches. An event with a null title or name only equals
		// itself or one with the same id.
		boolean id = this.id != 0L && this.id == other.id;
		boolean uniqueKey = type != null && type.equals(other.type) && title != null && title.equals(other.title)
			&& name != null && name.equals(other.name) && value == other.value;

		return id || uniqueKey;
	}

	@Override
	public int hashCode() {
		// Sums the field hashes and value cut to a long. For example, 2.9 adds 2 and -2.9
		// adds -2.
		return HashCodeUtil.hash(23, (this.type != null ? this.type.hashCode() : 0) + (this.title != null ? this.title.hashCode() : 0)
		+ (this.name != null ? this.name.hashCode() : 0) + (long) this.value);
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("Event: ");
		result.append("type->");
		result.append(type);
		result.append("; ");
		result.append("title->");
		result.append(title);
		result.append("; ");
		result.append("name->");
		result.append(name);
		result.append("; ");
		result.append("place->");
		result.append(place);
		result.append("; ");
		result.append("value->");
		result.append(value);
		result.append("; ");
		return result.toString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes must match the reads in CREATOR field for field. Adding or
		// moving a field means changing both places.
		dest.writeLong(id);
		dest.writeSerializable(type);
		dest.writeString(title);
		dest.writeString(name);
		dest.writeString(place);
		dest.writeString(referrer);
		dest.writeDouble(value);
		dest.writeString(customAttribute1);
		dest.writeString(customAttribute2);
		dest.writeString(customAttribute3);
		dest.writeLong(creationDate);
		dest.writeLong(sessionID);
		// Written as an int, 1 for true and 0 for false, and read back with the same rule.
		dest.writeInt(isSent ? 1 : 0);
	}

	public static Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		public Event createFromParcel(Parcel in) {

			// Event() stamps the current time, and setCreationDate below then overwrites it with
			// the parcelled value.
			Event event = new Event();
			event.setId(in.readLong());
			event.setType((Event.Type)in.readSerializable());
			event.setTitle(in.readString());
			event.setName(in.readString());
			event.setPlace(in.readString());
			event.setReferrer(in.readString());
			event.setValue(in.readDouble());
			event.setCustomAttribute1(in.readString());
			event.setCustomAttribute2(in.readString());
			event.setCustomAttribute3(in.readString());
			event.setCreationDate(in.readLong());
			event.setSessionID(in.readLong());
			event.setSent((in.readInt() == 1) ? true : false);

			return event;
		}

		public Event[] newArray(int size) {
			return new Event[size];
		}
	};

	public static enum Type {
		EMPTY(0),
		LOADPAGE(1),
		CLICK(2),
		VIEWELEMENT(3),
		DOWNLOAD(4),
		UPLOAD(5),
		SUBMIT(6),
		REGISTRATION(7),
		PURCHASE(8),
		LOGIN(9),
		OTHER(10),
		ERROR(11),
		SESSION_START(12),
		SESSION_END(13),
		CONFIRMATION(14),
		CHANGE_ELEMENT(15),
		SEARCH(16),
		INSTALL(17),
		BACKGROUND_MODE_IN(18),
		BACKGROUND_MODE_OUT(19),
		CRASH(20),
		WARNING(21),
		CHECKPOINT(22),
		LOG(23),
		NEW_LEVEL(24),
		IN_APP_PURCHASE(25),
		OPEN_NOTIFICATION_WINDOW(26),
		CLOSE_NOTIFICATION_WINDOW(27);

		private static final SparseArray<Type> typesByValues = new SparseArray<Type>();
		static {
		  for (Type type : values()) {
			// Each server value must be unique, or a later constant would overwrite an earlier one
			// in this lookup.
			typesByValues.put(type.getServerValue(), type);
		  }
		}

		private int serverValue;

		private Type(int serverValue) {
			this.serverValue = serverValue;
		}
		
		public int getServerValue() {
			return serverValue;
		}

		/**
		 * Looks up by server value, not by ordinal. Unknown values fall back to OTHER; for
		 * example, 99 gives OTHER.
		 */
		public static Type valueOf(int value) {
			Type eventType = typesByValues.get(value);

			if (eventType == null) {
				eventType = Type.OTHER;
			}

			return eventType;
		}
	}
}
