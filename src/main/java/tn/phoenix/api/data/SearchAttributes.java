/*
 * Echoes the criteria a search ran with: gender, country, location and an age range. The age
 * bounds stay the strings the server sent, so callers must parse them before comparing them as
 * numbers.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

@SuppressWarnings("unused")
public class SearchAttributes {
    @Expose
    private Gender gender;
    @Expose
    private String country;
    @Expose
    private String location;
    @Expose
    private String ageFrom;
    @Expose
    private String ageTo;

    public Gender getGender() {
        return gender;
    }

    public String getCountry() {
        return country;
    }

    public String getLocation() {
        return location;
    }

    public String getAgeFrom() {
        return ageFrom;
    }

    public String getAgeTo() {
        return ageTo;
    }
}
