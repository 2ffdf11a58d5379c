/*
 * Wraps the list of MatchesUser entries read from the key users.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

import java.util.List;

public class MatchesData {

    @Expose
    private List<MatchesUser> users;

    public List<MatchesUser> getUsers() {
        return users;
    }
}
