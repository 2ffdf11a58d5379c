/*
 * Pairs a list of users with one activity string, both filled from JSON and read only through
 * getters.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ActivitiesData {

    @Expose
    private List<User> users;

    @Expose
    private String activity;

    public List<User> getUsers() {
        return users;
    }

    public String getActivity() {
        return activity;
    }
}
