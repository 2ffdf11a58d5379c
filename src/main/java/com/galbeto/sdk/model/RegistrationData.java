/*
 * Holds the fields gathered for creating an account. It can be filled from a FacebookUser, from
 * the explicit constructor, or field by field through setters on an empty instance. It implements
 * Parcelable so it can travel between Android components: writeToParcel and the private Parcel
 * constructor handle ten fields in one fixed order, and CREATOR calls that constructor.
 */
package com.galbeto.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistrationData implements Parcelable{
	private String email;
	private String password;
	private String login;
	private Gender gender;
	private Gender targetGender;
	private long birthdayTime;
	private String location;
	private String facebookId;
	private String fbScreenName;
	private String msisdnOnRegister;
	private String postCode;
	private String screenName;
	private String phone;
	private String optionalField;
	/**
	 * Copies only email, name, birthday, both genders and id from the Facebook user, and all other
	 * fields stay null. The id becomes a String by concatenation with "".
	 */
	public RegistrationData(FacebookUser fbUser)
	{
		email=fbUser.getEmail();
		fbScreenName = fbUser.getName();
		birthdayTime=fbUser.getBirthday();
	    gender=fbUser.getGender();
	    targetGender=fbUser.getInterestedIn();
		facebookId=fbUser.getId()+"";
	}
	




	/**
	 * Sets eight fields, leaving login, facebookId, fbScreenName, msisdnOnRegister, postCode and
	 * screenName null.
	 */
	public RegistrationData(String email, String phone, String optionalField, String password, long birthdayTime, Gender gender, Gender targetGender,
			String location) {
		super();
		this.email = email;
		this.phone = phone;
		this.optionalField = optionalField;
		this.password = password;
		this.birthdayTime = birthdayTime;
		this.gender = gender;
		this.targetGender = targetGender;
		this.location = location;
	}

	public RegistrationData()
	{
		
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	public Gender getGender() {
		return gender;
	}
	public void setGender(Gender gender) {
		this.gender = gender;
	}
	public Gender getTargetGender() {
		return targetGender;
	}
	public void setTargetGender(Gender targetGender) {
		this.targetGender = targetGender;
	}
	public long getBirthdayTime() {
		return birthdayTime;
	}
	public void setBirthdayTime(long birthdayTime) {
		this.birthdayTime = birthdayTime;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	
	public String getFacebookId() {
		return facebookId;
	}
	
	/**
	 * Has no setter; only the Facebook constructor fills fbScreenName.
	 */
	public String getFacebookScreenName() {
		return fbScreenName;
	}
	
	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}


	public String getMsisdn() {
		return msisdnOnRegister;
	}

	public void setMsisdn(String msisdnOnRegister) {
		this.msisdnOnRegister = msisdnOnRegister;
	}


	/**
	 * Shows only the email, so the password and the other fields never appear in the string
	 * output.
	 */
	@Override
	public String toString()
	{
		return "RegistrationData: "+this.email;
	}




	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, because a Parcel carries no
	 * field names. Changing one side without the other shifts every later field.
	 */
	private RegistrationData(Parcel source){
		email = source.readString();
		optionalField = source.readString();
		password = source.readString();
		gender = (Gender) source.readSerializable();
		targetGender = (Gender) source.readSerializable();
		birthdayTime = source.readLong();
		location = source.readString();
		facebookId = source.readString();
		postCode = source.readString();
		screenName = source.readString();
	}
	
	
	/**
	 * @return the postCode
	 */
	public String getPostCode() {
		return postCode;
	}
	
	
	/**
	 * @param postCode the postCode to set
	 */
	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}
	

	/**
	 * The genders go through writeSerializable, which handles any enum value and null.
	 * birthdayTime is written as a long.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(email);
		dest.writeString(optionalField);
		dest.writeString(password);
		dest.writeSerializable(gender);
		dest.writeSerializable(targetGender);
		dest.writeLong(birthdayTime);
		dest.writeString(location);
		dest.writeString(facebookId);
		dest.writeString(postCode);
		dest.writeString(screenName);
	}
	
	/**
	 * The static field through which Android rebuilds instances; createFromParcel hands off to the
	 * private Parcel constructor.
	 */
	public static final Parcelable.Creator<RegistrationData> CREATOR = new Parcelable.Creator<RegistrationData>() {
		
		@Override
		public RegistrationData[] newArray(int size) {
			return new RegistrationData[size];
		}
		
		@Override
		public RegistrationData createFromParcel(Parcel source) {
			return new RegistrationData(source);
		}
	};




	public String getScreenName() {
		return screenName;
	}




	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}




	public String getOptionalField() {
		return optionalField;
	}




	public void setOptionalField(String optionalField) {
		this.optionalField = optionalField;
	}




	public String getLogin() {
		return login;
	}




	public void setLogin(String login) {
		this.login = login;
	}




	public String getPhone() {
		return phone;
	}




	public void setPhone(String phone) {
		this.phone = phone;
	}

	
	
}
