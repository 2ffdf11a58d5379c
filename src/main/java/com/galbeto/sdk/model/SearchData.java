/*
 * Holds the criteria for one search: target gender, age range, distance, location, country, the
 * online, new and all flags, and a nested map of advanced parameters. It is built either with
 * setters on an empty instance or through the nested Builder. It is Parcelable, but the parcel
 * carries only the scalar fields, so after a round trip advancedParams is the empty map from its
 * field initializer. equals and hashCode compare the same eight fields and leave out searchAll and
 * advancedParams, and getClone rebuilds an instance through Builder.
 */
package com.galbeto.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class SearchData implements Parcelable{

	private Gender targetGender;
	private int startAge;
	private int endAge;
	private String location;
	private String country;
	private int distance;
	private boolean online;
	private boolean onlyNew;
	private boolean searchAll;
	
	
	public boolean isOnlyNew() {
		return onlyNew;
	}
	public void setOnlyNew(boolean onlyNew) {
		this.onlyNew = onlyNew;
	}
	public int getEndAge() {
		return endAge;
	}
	public void setEndAge(int endAge) {
		this.endAge = endAge;
	}
	public Gender getGender() {
		return targetGender;
	}
	public void setGender(Gender gender) {
		this.targetGender = gender;
	}
	public int getStartAge() {
		return startAge;
	}
	public void setStartAge(int startAge) {
		this.startAge = startAge;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	
	/**
	 * Note: Advanced search parameters are not taken into account when comparing instances.
	 * @param advancedParams map where each entry relates the advanced search parameter category to another map
	 * which is the actual params map
	 */
	public void setAdvancedParams(Map<String, Map<String, String>> advancedParams) {
		// Stores the given map itself, not a copy.
		this.advancedParams = advancedParams;
	}

	/**
	 * Note: Advanced search parameters are not taken into account when comparing instances.
	 * @return map where each entry relates the advanced search parameter category to another map
	 * which is the actual params map
	 */
	public Map<String, Map<String, String>> getAdvancedParams() {
		return advancedParams;
	}

	/**
	 * Starts as an empty map. That includes instances made by the Parcel constructor, which never
	 * assigns this field.
	 */
	private Map<String, Map<String, String>> advancedParams = new HashMap<String, Map<String,String>>();
	
	
	
	public String getLocation() {
		// A null location reads as "", but equals and hashCode use the raw field, so instances
		// with null and "" locations are unequal.
		return location != null ? location : "";
	}
	public void setLocation(String location) {
		this.location = location;
	}
	
	
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	
	public boolean isOnline() {
		return online;
	}
	public void setOnline(boolean online) {
		this.online = online;
	}
	
	public SearchData()
	{
		
	}
	
	/**
	 * Called only by Builder.build. It takes every field and keeps advancedParams by reference.
	 */
	private SearchData(Gender targetGender, int startAge, int endAge, String location, String country, boolean online, boolean onlyNew, boolean searchAll, int distance, Map<String, Map<String, String>> advancedParams) {
		this.targetGender = targetGender;
		this.startAge = startAge;
		this.endAge = endAge;
		this.location = location;
		this.country = country;
		this.online = online;
		this.onlyNew = onlyNew;
		this.searchAll = searchAll;
		this.distance = distance;
		this.advancedParams = advancedParams;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// targetGender must be non-null here, since ordinal() on null throws NullPointerException.
		// The field order below must match the Parcel constructor.
		dest.writeInt(targetGender.ordinal());
		dest.writeInt(startAge);
		dest.writeInt(endAge);
		dest.writeInt(distance);
		dest.writeString(location);
		dest.writeString(country);
		// Each boolean travels as one byte, 1 for true and 0 for false; the reader treats only 1
		// as true.
		dest.writeByte((byte) (online ? 1 : 0));
		dest.writeByte((byte) (onlyNew ? 1 : 0));
		dest.writeByte((byte) (searchAll ? 1 : 0));
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<SearchData> CREATOR = new Parcelable.Creator<SearchData>() {
		
		@Override
		public SearchData[] newArray(int size) {
			return new SearchData[size];
		}
		
		@Override
		public SearchData createFromParcel(Parcel source) {
			return new SearchData(source);
		}
	};
	
	/**
	 * Decodes the gender from its ordinal, so reordering Gender constants changes what existing
	 * parcels decode to. advancedParams is not read and keeps its empty initial map.
	 */
	private SearchData(Parcel source) {
		targetGender = Gender.values()[source.readInt()];
		startAge = source.readInt();
		endAge = source.readInt();
		distance = source.readInt();
		location = source.readString();
		country = source.readString();
		online = source.readByte() == 1;
		onlyNew = source.readByte() == 1;
		searchAll = source.readByte() == 1;
	}
	
	
	
	
	@Override
	public int hashCode() {
		// A 31-multiplier hash over the same fields that equals compares; 1231 and 1237 are the
		// values Boolean.hashCode uses for true and false. targetGender uses the enum's identity
		// hash, so values differ between runs but stay consistent with equals.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((country == null) ? 0 : country.hashCode());
		result = prime * result + startAge;
		result = prime * result + endAge;
		result = prime * result + distance;
		result = prime * result
				+ ((location == null) ? 0 : location.hashCode());
		result = prime * result + (online ? 1231 : 1237);
		result = prime * result + (onlyNew ? 1231 : 1237);
		result = prime * result
				+ ((targetGender != null) ? targetGender.hashCode() : 0);
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		// result starts true and is only ever set to false, so splitting the checks into separate
		// if-chains does not change the outcome. A mismatch in any compared field gives false.
		boolean result = true;
		if (this == obj) {
			result = true;
		} else if (obj == null) {
			result = false;
		} else if (getClass() != obj.getClass()) {
			result = false;
		} else {
			SearchData other = (SearchData) obj;
			if (country == null) {
				if (other.country != null) {
					result = false;
				}
			} else if (!country.equals(other.country)) {
				result = false;
			}
			if (endAge != other.endAge) {
				result = false;
			} else if (location == null) {
				if (other.location != null) {
					result = false;
				}
			} else if (!location.equals(other.location)) {
				result = false;
			}
			if (online != other.online) {
				result = false;
			} else if (startAge != other.startAge) {
				result = false;
			} else if (distance != other.distance) {
				result = false;
			} else if (this.targetGender != other.targetGender) {
				result = false;
			} else if (onlyNew != other.onlyNew) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Copies each scalar field through Builder. advancedParams is passed by reference, so the
	 * clone and the original share one map.
	 */
	public SearchData getClone() {
		return new Builder().targetGender(this.targetGender).startAge(this.startAge).endAge(this.endAge).
				distance(this.distance).location(this.location).country(this.country).location(this.location).onlineOnly(this.online).
				onlyNew(this.onlyNew).searchAll(this.searchAll).setAdvancedParams(this.advancedParams).build();
	}
	public boolean isSearchAll() {
		return searchAll;
	}
	public void setSearchAll(boolean searchAll) {
		this.searchAll = searchAll;
	}

	/**
	 * Fields start at Java defaults: null gender, location and country, zero ages and distance,
	 * false flags, and an empty advancedParams map. Each setter returns this for chaining.
	 */
	public static class Builder
	{
		public Builder() {
		}
		
		private Gender targetGender;
		private int startAge;
		private int endAge;
		private String location;
		private String country;
		private int distance;
		private boolean online;
		private boolean onlyNew;
		private boolean searchAll;
		private Map<String, Map<String, String>> advancedParams = new HashMap<String, Map<String,String>>();
		
		public Builder targetGender(Gender gender)
		{
			this.targetGender=gender;
			return this;
		}
		
		public Builder startAge(int startAge)
		{
			this.startAge=startAge;
			return this;
		}
		
		public Builder endAge(int endAge)
		{
			this.endAge=endAge;
			return this;
		}
		
		public Builder distance(int dist)
		{
			this.distance=dist;
			return this;
		}
		
		
		public Builder location(String location)
		{
			this.location=location;
			return this;
		}
		
		public Builder country(String country)
		{
			this.country=country;
			return this;
		}
		
		public Builder onlineOnly(boolean online)
		{
			this.online=online;
			return this;
		}
		
		public Builder onlyNew(boolean onlyNew) {
			this.onlyNew=onlyNew;
			return this;
		}
		
		public Builder searchAll(boolean searchAll) {
			this.searchAll=searchAll;
			return this;
		}
		
		/**
		 * Stores the given map itself; passing null leaves null in the built instance.
		 */
		public Builder setAdvancedParams(
				Map<String, Map<String, String>> advancedParams) {
			this.advancedParams = advancedParams;
			return this;
		}

		public SearchData build()
		{
			// The argument order follows the private constructor, where distance comes after
			// searchAll.
			SearchData r = new SearchData(targetGender, startAge, endAge, location, country, online, onlyNew, searchAll, distance, advancedParams);
			return r;
		}
	}
}
