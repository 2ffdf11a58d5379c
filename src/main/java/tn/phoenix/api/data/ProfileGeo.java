/*
 * Holds a profile's location as parsed by Gson: coordinates, country, country code, city and a
 * distance, with a getter and a setter for each.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileGeo {
    /**
     * These coordinates are floats, like distanceToMe below, and read as 0 when the JSON omits
     * them.
     */
    @Expose
    private float longitude;
    @Expose
    private float latitude;
    /**
     * The field keeps its JSON spelling, country_code, while the accessors use the camel-case
     * getCountryCode and setCountryCode.
     */
    @Expose
    private String country_code;
    @Expose
    private String country;
    @Expose
    private String city;
    /**
     * Read from distance_to_me and stored as sent; nothing here computes it from the coordinates.
     */
    @Expose
    @SerializedName("distance_to_me")
    private float distanceToMe;

    public float getLongitude() {
        return longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getDistanceToMe() {
        return distanceToMe;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return country_code;
    }

    public void setCountryCode(String country_code) {
        this.country_code = country_code;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistanceToMe(float distanceToMe) {
        this.distanceToMe = distanceToMe;
    }
}
