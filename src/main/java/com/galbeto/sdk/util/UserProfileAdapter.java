/*
 * Converts between the app's User with its VCard and the API Profile, in both directions.
 * createProfile copies VCard fields and the about properties onto a new Profile. createUser fills
 * a given User from a Profile, creating a VCard if it has none, and rebuilds the about-property
 * list, photos, flags and status. The two directions are not symmetric: createUser writes hair
 * colour, race and tattoo properties that createProfile's switch does not map back.
 */
package com.galbeto.sdk.util;

import android.text.TextUtils;

import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.GeneralProfileProperty;
import com.galbeto.sdk.model.Orientation;
import com.galbeto.sdk.model.ProfileProperty;
import com.galbeto.sdk.model.SmsChatDataParcelable;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.Profile;
import tn.phoenix.api.data.ProfileGeo;
import tn.phoenix.api.data.ProfileStatus;
import tn.phoenix.api.data.Property;

public class UserProfileAdapter {

	/**
	 * The user must have a VCard, and getAboutProperties must return a list, because both are used
	 * without checks.
	 */
	public static Profile createProfile(User user) {
		Profile profile = new Profile();
		profile.setId(user.getId());
		VCard vcard = user.getVCard();
		profile.setAge(vcard.getAge());
		profile.setBirthday(new Date(vcard.getBirthDate()));
		profile.setCity(vcard.getCity());
		profile.setCountry(vcard.getCountry());
		profile.setCountryCode(vcard.getCountryCode());
		profile.setDescription(vcard.getDescription());
		profile.setEmail(vcard.getEmail());
		// Any gender other than FEMALE, including null, maps to MALE.
		profile.setGender(vcard.getGender() == Gender.FEMALE ? tn.phoenix.api.data.Gender.FEMALE
				: tn.phoenix.api.data.Gender.MALE);
		vcard.setLocation(vcard.getLocation());
		// This orientation comes from the enum's index and name. An ABOUT_ORIENTATION entry in the
		// about properties overwrites it, because the loop runs afterwards.
		if (vcard.getOrientation() != null) {
			profile.setSexualOrientation(new Property(String.valueOf(vcard.getOrientation().getIndex()), vcard
					.getOrientation().name()));
		}
		profile.setPhotoCount(vcard.getPhotoCount());
		profile.setPostcode(vcard.getPostcode());
		profile.setActivityCounters(vcard.getActivityCounters());
		profile.setActivityHistory(vcard.getActivityHistory());
		profile.setSmsChatData(vcard.getSmsChatDataParcelable());

		List<GeneralProfileProperty> properties = vcard.getAboutProperties();
		for (GeneralProfileProperty property : properties) {
			// Types not listed here, such as hair colour, race and tattoo, fall through the switch
			// and are not copied. If a type appears twice, its last entry wins.
			switch (property.getType()) {
			case ABOUT_DRINK:
				profile.setDrink(createProperty(property));
				break;
			case ABOUT_BUILD:
				profile.setBuild(createProperty(property));
				break;
			case ABOUT_CHILDREN:
				profile.setChildren(createProperty(property));
				break;
			case ABOUT_EDUCATION:
				profile.setEducation(createProperty(property));
				break;
			case ABOUT_HEIGHT:
				profile.setHeight(createProperty(property));
				break;
			case ABOUT_FAMILY_STATUS:
				profile.setMaritalStatus(createProperty(property));
				break;
			case ABOUT_RELIGION:
				profile.setReligion(createProperty(property));
				break;
			case ABOUT_ORIENTATION:
				profile.setSexualOrientation(createProperty(property));
				break;
			case ABOUT_SMOKER:
				profile.setSmoke(createProperty(property));
				break;
			case ABOUT_INCOME:
				profile.setIncome(createProperty(property));
				break;
			case ABOUT_PIERCED:
				profile.setPierced(createProperty(property));
				break;
			case ABOUT_EYE_COLOR:
				profile.setEyeColor(createProperty(property));
				break;
			case ABOUT_WEIGHT:
				profile.setWeight(createProperty(property));
				break;
			case ABOUT_LIVING:
				profile.setLiving(createProperty(property));
			}
		}
		return profile;
	}

	/**
	 * Only the first value index is used, or "0" when the array is empty; for example, indexes
	 * {"3","5"} give id "3". The array itself must not be null.
	 */
	private static Property createProperty(GeneralProfileProperty property) {
		String value = "0";
		String[] values = property.getValueIndexes();
		if (values.length > 0) {
			value = values[0];
		}
		return new Property(String.valueOf(value), property.getTitle());
	}

	/**
	 * Changes and returns the same User it is given. profile.getLookingFor() must be non-null,
	 * because it is used both for the target gender and for the looking-for location.
	 */
	public static User createUser(Profile profile, User user) {
		user.setId(profile.getId());
		VCard vCard = user.getVCard();
		if (user.getVCard() == null) {
			vCard = new VCard();
		}

		vCard.setScreenName(Utils.getPlainTextFromHtml(profile.getLogin()));
		vCard.setEmail(profile.getEmail());
		vCard.setAge(profile.getAge());
		if (profile.getBirthday() != null) {
			vCard.setBirthDate(profile.getBirthday().getTime());
		}
		vCard.setCountryCode(profile.getCountryCode());
		// A description already on the VCard is kept in place of the Profile's.
		if (vCard.getDescription() == null) {
			vCard.setDescription(profile.getDescription());
		}
		vCard.setGender(profile.getGender() == tn.phoenix.api.data.Gender.FEMALE ? Gender.FEMALE : Gender.MALE);
		// Only MALE maps to MALE; FEMALE, null or any other value becomes FEMALE.
		vCard.setTargetGender(profile.getLookingFor().getGender() == tn.phoenix.api.data.Gender.MALE ? Gender.MALE
				: Gender.FEMALE);

		ProfileGeo geo = profile.getGeo();

		// Geo values, when present, replace the country code set from the Profile a few lines
		// above.
		if (geo != null) {
			vCard.setCity(profile.getGeo().getCity());
			vCard.setCountry(profile.getGeo().getCountry());
			vCard.setLocation(new LatLng(geo.getLatitude(), geo.getLongitude()));
			vCard.setDistance(geo.getDistanceToMe());
			vCard.setCountryCode(geo.getCountryCode());
		}

		ProfileStatus status = profile.getStatus();
		// The online flag is updated only when the status carries some online information. A
		// status with both timestamps null and online false leaves the VCard's previous value
		// unchanged.
		boolean canRefreshOnlineStatus = status != null && (status.getOnlineStatusUpdated() != null
				|| status.getRecentlyOnlineStatus() != null || status.isOnlineStatus());
		if (canRefreshOnlineStatus) {
			vCard.setOnline(status.isOnlineStatus());
		}

		Property orientation = profile.getSexualOrientation();
		// A missing orientation falls back to the enum entry at index 0.
		if (orientation != null) {
			vCard.setOrientation(Orientation.valueOfPhoenixKey(orientation.getId()));
		} else {
			vCard.setOrientation(Orientation.valueOfIndex(0));
		}
		vCard.setActivityCounters(profile.getActivityCounters());
		vCard.setActivityHistory(profile.getActivityHistory());

		vCard.setLookingFor(profile.getLookingFor());

		vCard.setTrusted(profile.isTrusted());

		if (profile.getActivityHistory() != null)
			vCard.setActivity(null);

		Profile.PrimaryPhoto primaryPhoto = profile.getPrimaryPhoto();
		if (primaryPhoto != null) {
			Photo photo = new Photo();
			photo.setPreviewUrl(primaryPhoto.getUrl());
			// The full-size URL falls back to the preview URL when the normal URL is empty.
			if (!TextUtils.isEmpty(primaryPhoto.getNormal()))
				photo.setFullSizeUrl(primaryPhoto.getNormal());
			else
				photo.setFullSizeUrl(primaryPhoto.getUrl());
			vCard.setPhoto(photo);
			vCard.setPhotoUrl(primaryPhoto.getUrl());
		}
		vCard.setPhotoCount(profile.getPhotoCount());
		if (profile.getAwards() != null)
			vCard.setAwards(profile.getAwards());

		// The list always has 17 entries in a fixed order. A null Property still gets an entry,
		// holding a null value array, rather than being skipped.
		ArrayList<GeneralProfileProperty> properties = new ArrayList<GeneralProfileProperty>();
		properties.add(createGeneralProperty(ProfileProperty.PropertyType.ABOUT_DRINK, profile.getDrink()));
		properties.add(createGeneralProperty(ProfileProperty.PropertyType.ABOUT_BUILD, profile.getBuild()));
		properties.add(createGeneralProperty(ProfileProperty.PropertyType.ABOUT_CHILDREN, profile.getChildren()));
		properties.add(createGeneralProperty(ProfileProperty.PropertyType.ABOUT_EDUCATION, profile.getEducation()));
		properties.add(createGeneralProperty(ProfileProperty.PropertyType.ABOUT_HEIGHT, profile.getHeight()));
		properties.add(createGeneralProperty(ProfileProperty.PropertyType.ABOUT_FAMILY_STATUS,
				profile.getMaritalStatus()));
		properties.add(createGeneralProperty(ProfileProperty.PropertyType.ABOUT_RELIGION, profile.getReligion()));
		properties
				.add(createGeneralProperty(ProfileProperty.PropertyType.ABOUT_ORIENTATION,
						profile.getSexualOrientation()));
		properties.add(createGeneralProperty(ProfileProperty.PropertyType.ABOUT_SMOKER, profile.getSmoke()));
		properties.add(createGeneralProperty(ProfileProperty.PropertyType.ABOUT_LIVING, profile.getLiving()));
		properties.add(createGeneralProperty(ProfileProperty.PropertyType.ABOUT_WEIGHT, profile.getWeight()));
		properties.add(createGeneralProperty(ProfileProperty.PropertyType.ABOUT_HAIR_COLOR, profile.getHairColor()));
		properties.add(createGeneralProperty(ProfileProperty.PropertyType.ABOUT_EYE_COLOR, profile.getEyeColor()));
		properties.add(createGeneralProperty(ProfileProperty.PropertyType.ABOUT_RACE, profile.getRace()));
		properties.add(createGeneralProperty(ProfileProperty.PropertyType.ABOUT_TATTOO, profile.getTattoo()));
		properties.add(createGeneralProperty(ProfileProperty.PropertyType.ABOUT_PIERCED, profile.getPierced()));
		properties.add(createGeneralProperty(ProfileProperty.PropertyType.ABOUT_INCOME, profile.getIncome()));
		vCard.setAboutProperties(properties);

		vCard.setLookingForLocation(profile.getLookingFor().getLocation());

		// A null photo list is replaced by an empty list, so callers can iterate without checking
		// for null.
		if (profile.getPhotos() != null) {
			user.setPhotoEntries(profile.getPhotos());
		} else {
			user.setPhotoEntries(Collections.emptyList());
		}

		if (primaryPhoto != null) {
			vCard.setPhotoUrl(primaryPhoto.getUrl());
		}
		vCard.setPhotoCount(profile.getPhotoCount());

		// The wink flag is updated only when both the buttons and the wink are present.
		if (profile.getButtons() != null && profile.getButtons().getWink() != null) {
			vCard.setWinked(profile.getButtons().getWink().isActivated());
		}

		vCard.setSmsChatDataParcelable(new SmsChatDataParcelable(profile.getSmsChatData()));
		vCard.setAskFor(profile.getAskFor());

		vCard.setSplits(profile.getSplits());

		vCard.setSafeModeSettings(profile.getSafeModeSettings());

		vCard.setBehaviourBannerData(profile.getBehaviourBanner());

		vCard.setIsUserAdmin(profile.isUserAdmin());

		user.setVCard(vCard);
		// Communication is allowed exactly when the profile is not marked as blocked.
		user.setCommunicationAllowed(!profile.isBlockedUser());
		user.setIsReported(profile.isReportedUser());
		return user;
	}

	/**
	 * Wraps the Property's id in a one-element array, or gives a null array for a null Property.
	 */
	private static GeneralProfileProperty createGeneralProperty(ProfileProperty.PropertyType type, Property property) {
		return new GeneralProfileProperty(type, createPropertyValue(property));
	}

	private static String[] createPropertyValue(Property property) {
		String[] result = null;
		if (property != null) {
			result = new String[] { property.getId() };
		}
		return result;
	}

	/**
	 * Applies the same mapping to a new User.
	 */
	public static User createUser(Profile profile) {
		User user = new User();
		return createUser(profile, user);
	}
}
