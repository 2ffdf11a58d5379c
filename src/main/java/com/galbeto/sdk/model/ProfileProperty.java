/*
 * Models one profile attribute as a PropertyType plus an array of raw value id strings, and keeps
 * two process-wide static lookups shared by all instances: a title per type and, per type, an
 * insertion-ordered map from id to value. Callers fill those lookups through addTitle and addValue
 * before reading them through getTitle, getAllValues, getAllPairs or getDictionary, and
 * clearTitles and clearValues empty them again. Subclasses supply getValues to turn the ids into
 * their own value form. isEmpty and getNonEmptyProperties let callers drop properties whose ids
 * carry nothing. The Parcel constructor rebuilds an instance from a type ordinal and a string
 * array.
 */
package com.galbeto.sdk.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class ProfileProperty<T> {
	
	/**
	 * Shared by every instance and subclass; getTitle returns null for a type until addTitle has
	 * stored a title for it.
	 */
	private static Map<PropertyType, String> titlesDict = new LinkedHashMap<ProfileProperty.PropertyType, String>();
	/**
	 * The outer key is the type, and the inner map goes from a raw id string to its value. Inner
	 * maps are LinkedHashMaps, so ids iterate in the order addValue first stored them.
	 */
	protected static Map<PropertyType, Map<String, String>> valuesDict = new LinkedHashMap<PropertyType, Map<String, String>>();
	
	/**
	 * Fixed groupings of the enum constants; aboutMeTypes holds seven of the ABOUT_ constants, not
	 * all of them.
	 */
	public static final PropertyType[] aboutMeTypes = new PropertyType[] {
		 PropertyType.ABOUT_DRINK,
		 PropertyType.ABOUT_FAMILY_STATUS,
		 PropertyType.ABOUT_LOOKING_FOR,
		 PropertyType.ABOUT_SMOKER,
		 PropertyType.ABOUT_BUILD,
		 PropertyType.ABOUT_HEIGHT,
		 PropertyType.ABOUT_CHILDREN
	};
	public static final PropertyType[] lifestyleTypes = new PropertyType[] {
		 PropertyType.LIFESTYLE_ENTERTAINMENT,
		 PropertyType.LIFESTYLE_FOOD,
		 PropertyType.LIFESTYLE_HOBBIES,
		 PropertyType.LIFESTYLE_MAGAZINESREAD,
		 PropertyType.LIFESTYLE_MUSIC,
		 PropertyType.LIFESTYLE_PAPERSREAD,
		 PropertyType.LIFESTYLE_PLAYSPORTS,
		 PropertyType.LIFESTYLE_TVWATCHED,
		 PropertyType.LIFESTYLE_WATCHSPORTS
	};

	public static final PropertyType[] personalityTypes = new PropertyType[] {
		 PropertyType.PERSONALITY_BE_MASTER,
		 PropertyType.PERSONALITY_COUPLES_OR_GROUPS,
		 PropertyType.PERSONALITY_DO_IT_OUTSIDE,
		 PropertyType.PERSONALITY_DO_THE_SAME,
		 PropertyType.PERSONALITY_DOWN_ON_YOU,
		 PropertyType.PERSONALITY_DRESSING_UP,
		 PropertyType.PERSONALITY_GOLDEN_RAIN,
		 PropertyType.PERSONALITY_PLAYING_WITH_TOYS,
		 PropertyType.PERSONALITY_SAME_GENDER_FUN,
		 PropertyType.PERSONALITY_TAKE_FROM_BEHIND,
		 PropertyType.PERSONALITY_TAKEN_FROM_BEHIND,
		 PropertyType.PERSONALITY_TO_WATCH,
		 PropertyType.PERSONALITY_WHEN_IT_HURTS		 
	};

	protected PropertyType type;
	protected String[] valueIndexes;
	
	
	
	/**
	 * Each constant carries the string key matched by valueOfKey. Declaration order also matters,
	 * because the Parcel constructor decodes a type from its ordinal.
	 */
	public static enum PropertyType {
		ABOUT_DRINK 	 		("drinker_"),
		ABOUT_EDUCATION 		("education_"),
		ABOUT_EMPLOYMENT		("employment_"),
		ABOUT_FAMILY_STATUS		("familystatus_"),
		ABOUT_LOOKING_FOR		("looking_for_type_id"),
		ABOUT_POLITICS			("politics_"),
		ABOUT_RELIGION			("religion_"),
		ABOUT_ORIENTATION		("sexuality_"),
		ABOUT_SMOKER			("smoker_"),
		ABOUT_BUILD				("build_"),
		ABOUT_CHILDREN			("children_"),
		ABOUT_HEIGHT			("height_"),
		
		ABOUT_HAIR_COLOR		("hair_color"),
		ABOUT_RACE				("race"),
		ABOUT_LIVING			("living"),
		ABOUT_EYE_COLOR			("eye_color"),
		ABOUT_WEIGHT			("weight"),
		ABOUT_TATTOO			("tattoo"),
		ABOUT_PIERCED			("pierced"),
		ABOUT_INCOME			("income"),
		
		LIFESTYLE_ENTERTAINMENT	("hobby_entertainment"),
		LIFESTYLE_HOBBIES		("hobby_hobbies"),
		LIFESTYLE_MUSIC			("hobby_music"),
		LIFESTYLE_FOOD			("hobby_food"),
		LIFESTYLE_WATCHSPORTS	("hobby_watchsports"),
		LIFESTYLE_PLAYSPORTS	("hobby_playsports"),
		LIFESTYLE_PAPERSREAD	("hobby_papersread"),
		LIFESTYLE_MAGAZINESREAD	("hobby_magazinesread"),
		LIFESTYLE_TVWATCHED		("hobby_tvwatched"),
		
		PERSONALITY_DOWN_ON_YOU			("radio0"),
		PERSONALITY_DO_THE_SAME			("radio1"),
		PERSONALITY_PLAYING_WITH_TOYS	("radio2"),
		PERSONALITY_TAKE_FROM_BEHIND	("radio3"),
		PERSONALITY_TAKEN_FROM_BEHIND	("radio4"),
		PERSONALITY_SAME_GENDER_FUN		("radio5"),
		PERSONALITY_COUPLES_OR_GROUPS	("radio6"),
		PERSONALITY_DRESSING_UP			("radio7"),
		PERSONALITY_BE_MASTER			("radio8"),
		PERSONALITY_DO_IT_OUTSIDE		("radio9"),
		PERSONALITY_WHEN_IT_HURTS		("radio10"),
		PERSONALITY_GOLDEN_RAIN			("radio11"),
		PERSONALITY_TO_WATCH			("radio12");
		
		private final String key;
		
		private PropertyType(String key) {
			this.key = key;
		}
		
		public String getKey() {
			return key;
		}
		
		/**
		 * Looks up the type whose key equals the given one
		 * @param key One of the keys specified in {@link #ABOUT_DRINK}, {@link #ABOUT_EDUCATION}, etc.
		 * @return The enum if it matches
		 * @throws IllegalArgumentException if no type has this key
		 */
		public static PropertyType valueOfKey(String key) throws IllegalArgumentException {
			// A linear scan over all constants. A null key matches nothing, since equals(null) is
			// false, so it ends in the exception.
			for (PropertyType type: PropertyType.values()) {
				if (type.getKey().equals(key)) {
					return type;
				}
			}
			throw new IllegalArgumentException("No such property type: " + key);
		}
	}

	public PropertyType getType() {
		return type;
	}
	
	public ProfileProperty(PropertyType type,String[] properties) {
		this.type = type;
		valueIndexes = properties;
	}
	
	/**
	 * Reads an int ordinal, then a string array. Reordering or inserting PropertyType constants
	 * changes which type an existing ordinal decodes to, and an ordinal out of range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected ProfileProperty(Parcel source) {
		type = PropertyType.values()[source.readInt()];
		valueIndexes = source.createStringArray();
	}

	/**
	 * Equality depends only on type and ignores valueIndexes, so two properties of the same type
	 * with different ids are equal. Instances of different ProfileProperty subclasses can also be
	 * equal to each other.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if (this == obj) {
			result = true;
		} else if (obj == null) {
			result = false;
		} else if (!(obj instanceof ProfileProperty<?>)) {
			result = false;
		} else {
			// The cast is unchecked because of erasure; only the type field is read, so T plays no
			// part.
			@SuppressWarnings("unchecked")
			ProfileProperty<T> other = (ProfileProperty<T>) obj;
			if (this.type == null) {
				if (other.type != null) {
					result = false;
				}
			} else if (!this.type.equals(other.type)) {
				result = false;
			}
		}
		return result;
	}
	
	@Override
	public String toString() {
		return this.type.toString()+" values: "+Arrays.toString(valueIndexes);
	}
	
	public abstract T getValues();
	
	public void setType(PropertyType type) {
		this.type = type;
	}

	/**
	 * Gets the raw ids of properties
	 */
	public String[] getValueIndexes() {
		return valueIndexes;
	}
	
	public void setValueIndexes(String[] valueIndexes) {
		this.valueIndexes = valueIndexes;
	}
	
	/**
	 * An id counts as empty when it is null, empty or "0", and the property is empty only if every
	 * id is. Example: {"0", ""} gives true, while {"0", "7"} stops at "7" and gives false.
	 */
	public boolean isEmpty() {
		boolean result = true;
		if (valueIndexes == null || valueIndexes.length == 0) {
			// result is already true
		} else {
			for (String id : valueIndexes) {
				if (id == null || id.isEmpty() ||id.equals("0")) {
					continue;
				} else {
					result = false;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * @param properties
	 * @return Copy of the given list without empty properties
	 */
	public static <U extends ProfileProperty<?>> List<U> getNonEmptyProperties(List<U> properties) {
		// Works on a fresh ArrayList, so the caller's list is left untouched and survivors keep
		// their order. Removal goes through the iterator because removing from a list inside a
		// for-each would throw ConcurrentModificationException.
		List<U> nonEmptyProperties = new ArrayList<U>();
		
		nonEmptyProperties.addAll(properties);
		
		for (Iterator<U> iterator = nonEmptyProperties.iterator(); iterator.hasNext();) {
			U profileProperty = (U) iterator.next();
			if (profileProperty.isEmpty()) {
				iterator.remove();
			}
		}
		
		return nonEmptyProperties;
	}
	
	public static void addTitle(PropertyType type,String title) {
		titlesDict.put(type, title);
	}
	
	public static void clearTitles() {
		if (titlesDict != null) {
			titlesDict.clear();
		}
	}
	
	/**
	 * Looks up this instance's own type in the shared titles; null if none was registered.
	 */
	public String getTitle() {
		return titlesDict.get(type);
	}
	
	public static String getTitle(PropertyType type) {
		return titlesDict.get(type);
	}
	
	public static int getValuesSize() {
		return valuesDict.size();
	}
	
	/**
	 * Returns the live shared map, not a copy, so changes made through it affect every caller.
	 */
	public static Map<PropertyType, Map<String, String>> getDictionary() {
	    return valuesDict;
	}
	
	/**
	 * The inner map is created on first use for a type. A repeated index for the same type
	 * replaces the earlier value but keeps its original position in iteration order.
	 */
	public static void addValue(PropertyType type, String index, String value) {
		Map<String, String> typeValuesDict = valuesDict.get(type);
		if (typeValuesDict == null) {
			typeValuesDict = new LinkedHashMap<String, String>(1);
			valuesDict.put(type, typeValuesDict);
		}
		typeValuesDict.put(index, value);
	}
	
	public static Collection<String> getAllValues(PropertyType type) {
		Map<String, String> typeValuesDict = valuesDict.get(type);
		// Null when nothing was added for the type; otherwise a live view of the inner map's
		// values in insertion order.
		return typeValuesDict == null ? null : typeValuesDict.values();
	}
	
	
	
	/**
	 * Uses the type argument rather than this instance's type field, so any instance gives the
	 * same result. Returns null, not an empty list, when the type has no values; otherwise each
	 * entry becomes one pair of its id and value, in insertion order.
	 */
	public List<ProfilePropertyPair> getAllPairs(PropertyType type) {
		Map<String, String> typeValuesDict = valuesDict.get(type);
		List<ProfilePropertyPair> pairs = null;
		if (typeValuesDict == null) {
			pairs = null;
		} else {
			pairs = new ArrayList<ProfilePropertyPair>();
			
			Set<Entry<String, String>> entrySet = typeValuesDict.entrySet();
			for (Entry<String, String> entry : entrySet) {
				pairs.add(new ProfilePropertyPair(entry.getKey(),entry.getValue()));	
			}
		}
		
		return pairs;
	}
	/**
	 *
	 * @param id any unique id
	 * @param item
	 */
	public ProfilePropertyPair newPair(String id,String item) {
		return new ProfilePropertyPair(id,item);
	}
	
	/**
	 * Clears the entire property dictionary
	 */
	public static void clearValues() {
		// Empties only the values dictionary; titles are cleared separately by clearTitles.
		valuesDict.clear();
	}
}
