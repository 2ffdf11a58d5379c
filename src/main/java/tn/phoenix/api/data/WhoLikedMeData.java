/*
 * Wrapper for a list of WhoLikedMeUser. getUsers returns null, not an empty list, when users is
 * absent.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

import java.util.List;

@SuppressWarnings("unused")
public class WhoLikedMeData {
    @Expose
    private List<WhoLikedMeUser> users;

    public List<WhoLikedMeUser> getUsers() {
        return users;
    }
}
