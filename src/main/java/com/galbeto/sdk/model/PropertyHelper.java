package com.galbeto.sdk.model;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Renders the about-properties of a VCard as display strings.
 */
public class PropertyHelper {

	/**
	 * Concatenates multiple values with ', '
	 */
	public static String getOwnPropertyValue(ProfileProperty.PropertyType type, VCard card, String defaultValue) {
		for (GeneralProfileProperty property : card.getAboutProperties()) {
			if (property.getType() == type) {
				String propertyString = createOwnPropertyString(property);
				defaultValue = checkForEmpty(propertyString, defaultValue);
				break;
			}
		}
		return defaultValue;
	}

	private static String createOwnPropertyString(GeneralProfileProperty property) {
		List<String> properties = property.getValues();
		String result = null;
		if (properties != null) {
			result = completeStringByValues(properties);
		}
		return result;
	}
	
	/**
	 * Same lookup, but joins the raw ids from getValueIndexes() instead of the resolved values.
	 */
	public static String getUserInfoValue(ProfileProperty.PropertyType type, VCard card, String defaultValue) {
		for (GeneralProfileProperty property : card.getAboutProperties()) {
			if (property.getType() == type) {
				String propertyString = createUserInfoString(property);
				defaultValue = checkForEmpty(propertyString, defaultValue);
				break;
			}
		}
		return defaultValue;
	}

	private static String createUserInfoString(GeneralProfileProperty property) {
		String result = null;
		String[] indexes = property.getValueIndexes();
		if (indexes != null) {
			result = completeStringByValues(Arrays.asList(indexes));
		}
		return result;
	}
	
	/**
	 * A null entry adds no text but still gets a separator. For example ["a", null, "b"] gives "a,
	 * , b".
	 */
	private static String completeStringByValues(List<String> values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (Iterator<String> iterator = values.iterator(); iterator.hasNext();) {
				String propertyString = iterator.next();
				if (propertyString != null) {
					sb.append(propertyString);
				}
				if (iterator.hasNext()) {
					sb.append(", ");
				}
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * 
	 * @param string
	 * @param defaultValue
	 * @return Default value if string was null or empty
	 */
	public static String checkForEmpty(String string, String defaultValue) {
		// Whitespace-only text counts as empty, so "  " yields defaultValue. Any other string is
		// returned untrimmed.
		return string == null || TextUtils.isEmpty(string.trim()) ? defaultValue : string;   
	}
	
	/**
	 * Gets a single property from given card
	 * @param type The type to search for
	 * @param card The card to search in
	 * @return The first property with matching type. Null if there was none
	 */
	public static GeneralProfileProperty getProperty(ProfileProperty.PropertyType type, VCard card) {
		for (GeneralProfileProperty property : card.getAboutProperties()) {
			if (property.getType() == type) {
				return property;
			}
		}
		return null;
	}
}
