/*
 * Read-only matches entry filled from JSON: there are no setters, only getters. photo holds a
 * single URL string, while photos holds the full list of Photo objects.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A user in the matches list.
 */
public class MatchesUser {

    @Expose
    private String id;
    @Expose
    private String name;
    /**
     * A primitive int, so an age missing from the JSON reads as 0, not null.
     */
    @Expose
    private int age;
    @Expose
    private String country;
    @Expose
    private String city;
    /**
     * Gender is an object reference, so a missing value stays null; callers must handle that case.
     */
    @Expose
    private Gender gender;
    /**
     * The url of the primary photo.
     */
    @Expose
    private String photo;
    @Expose
    private List<Photo> photos;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public Gender getGender() {
        return gender;
    }

    public String getPhoto() {
        return photo;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
