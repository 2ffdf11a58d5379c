/*
 * A MatchesUser extended with a Date read from the JSON key createdAt and exposed as getTime().
 * Gson's configured date format decides which strings parse.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings("unused")
public class WhoLikedMeUser extends MatchesUser {

    public Date getTime() {
        return time;
    }

    @Expose
    @SerializedName("createdAt")
    private Date time;
}
