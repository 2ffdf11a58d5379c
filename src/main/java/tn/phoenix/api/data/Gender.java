/*
 * Two genders, each in three interchangeable forms: the enum constant, the lower-case name also
 * used as the JSON value, and a numeric index where 1 is MALE and 2 is FEMALE. valueOfIndex and
 * getIndex convert between index and constant in both directions, while valueOfName parses text.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.SerializedName;

public enum Gender {
    @SerializedName("male")
    MALE("male"),

    @SerializedName("female")
    FEMALE("female");

    String name;

    Gender(String name) {
        this.name = name;
    }

    public static Gender valueOfIndex(int index) {
        Gender gender;

        switch (index) {
            case 1:
                gender = MALE;
                break;

            case 2:
                gender = FEMALE;
                break;

            default:
                throw new IllegalArgumentException("No such gender for index: " + String.valueOf(index));
        }

        return gender;
    }

    /**
     * Matching ignores case, so "MALE" and "Male" both give MALE; null or any other text throws
     * IllegalArgumentException.
     */
    public static Gender valueOfName(String value) {
        Gender gender;

        if ("male".equalsIgnoreCase(value)) {
            gender = MALE;

        } else if ("female".equalsIgnoreCase(value)) {
            gender = FEMALE;

        } else {
            throw new IllegalArgumentException("No such gender: " + value);
        }

        return gender;
    }

    public String getName() {
        return name;
    }


    public int getIndex() {
        int index;
        switch (this) {
            case MALE:
                index = 1;
                break;

            case FEMALE:
                index = 2;
                break;

            default:
                index = 1;
        }

        return index;
    }
}
