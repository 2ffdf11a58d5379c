/*
 * Two-value gender enum with converters to and from a one-letter code, a numeric index (MALE 1,
 * FEMALE 2) and full words matched ignoring case. Each from-converter throws
 * IllegalArgumentException on unknown input, including null.
 */
package com.galbeto.sdk.model;

public enum Gender {
	MALE("m"), FEMALE("f");

	/**
	 * The lookup methods compare against these constants, not against the abbr field.
	 */
	private static final String ABBR_MALE = "m";
	private static final String ABBR_FEMALE = "f";

	String abbr;

	Gender(String abbr) {
		this.abbr = abbr;
	}

	public String getAbbr() {
		return abbr;
	}

	/**
	 * Case-sensitive, so "M" or null throws.
	 */
	public static Gender valueOfAbbr(String abbr) throws IllegalArgumentException {
		if (ABBR_MALE.equals(abbr)) {
			return MALE;
		} else if (ABBR_FEMALE.equals(abbr)) {
			return FEMALE;
		} else {
			throw new IllegalArgumentException("No such gender: " + abbr);
		}
	}

	public int getIndex() {
		switch (this) {
		case MALE:
			return 1;
		case FEMALE:
			return 2;

		default:
			return 0;
		}
	}

	/**
	 * Inverse of getIndex; 0 or any other unlisted number throws.
	 */
	public static Gender valueOfIndex(int index) throws IllegalArgumentException {
		switch (index) {
		case 1:
			return MALE;
		case 2:
			return FEMALE;

		default:
			throw new IllegalArgumentException("No such gender for index: " + index);
		}
	}

	/**
	 * Ignores case, so "Male" and "FEMALE" both match.
	 */
	public static Gender valueOfFacebook(String value) throws IllegalArgumentException {

		if ("male".equalsIgnoreCase(value)) {
			return MALE;
		} else if ("female".equalsIgnoreCase(value)) {
			return FEMALE;
		} else {
			throw new IllegalArgumentException("No such gender: " + value);
		}
	}
	
	/**
	 * Same mapping and exception as valueOfAbbr.
	 */
	public static Gender findByAbbr(String abbr)
	{
	    if (ABBR_MALE.equals(abbr))
        {
            return MALE;
        }
        if (ABBR_FEMALE.equals(abbr))
        {
            return FEMALE;
        }
        throw new IllegalArgumentException("No such gender: " + abbr);
	}
}
