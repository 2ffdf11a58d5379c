/*
 * Users from an activity listing, with the DataParams for that page. Each field is null when
 * missing from the response.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

import java.util.List;

@SuppressWarnings("unused")
public class UserActivitiesData {
    @Expose
    private DataParams params;
    @Expose
    private List<User> users;

    public List<User> getUsers() {
        return users;
    }

    public DataParams getParams() {
        return params;
    }
}
