/*
 * Read-only holder of default search criteria that Gson fills: gender, age range, country,
 * distance, location input and several Property-valued filters. It has only getters, with no
 * setters or logic.
 */
package tn.phoenix.api.data.funnel;

import com.google.gson.annotations.Expose;

import tn.phoenix.api.data.Gender;
import tn.phoenix.api.data.Property;

public class DefaultSearchParams {
    @Expose private Gender gender;
    @Expose private int ageFrom;
    @Expose private int ageTo;
    @Expose private String country;
    @Expose private float distance;
    @Expose private String locationInput;
    private Property race;
    private Property[] religion;
    private Property[] naughtyMode;
    private String location;
    private Property photoLevel;

    public Gender getGender() {
        return gender;
    }

    public int getAgeFrom() {
        return ageFrom;
    }

    public int getAgeTo() {
        return ageTo;
    }

    public String getCountry() {
        return country;
    }

    public float getDistance() {
        return distance;
    }

    public String getLocationInput() {
        return locationInput;
    }

    public Property getRace() {
        return race;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it show up here.
     */
    public Property[] getReligion() {
        return religion;
    }

    public Property[] getNaughtyMode() {
        return naughtyMode;
    }

    public String getLocation() {
        return location;
    }

    public Property getPhotoLevel() {
        return photoLevel;
    }
}
