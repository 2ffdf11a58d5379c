package com.galbeto.sdk.model;

/**
 * The Facebook profile fields a registration is filled from.
 */
public class FacebookUser {

    private long id;
    private String name;
    private String email;
    private long birthday;
    private Gender gender;
    private Gender interestedIn;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public long getBirthday() {
        return birthday;
    }

    public Gender getGender() {
        return gender;
    }

    public Gender getInterestedIn() {
        return interestedIn;
    }
}
