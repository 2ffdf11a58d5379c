/*
 * Read-only record of a received wink that holds the sender's profile details plus a numeric wink
 * type.
 */
package tn.phoenix.api.messages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import tn.phoenix.api.data.Gender;

public class WinkMessage extends ServerMessage {

    @Expose
    private String fromId;
    @Expose
    private String login;
    /**
     * Read from the JSON key photo_url rather than photoUrl.
     */
    @Expose
    @SerializedName( "photo_url" )
    private String photoUrl;
    @Expose
    private int    age;
    @Expose
    private Gender gender;
    @Expose
    private Object geo;
    /**
     * How the text is parsed into a Date depends on the Gson instance that reads this message.
     */
    @Expose
    private Date   date;
    /**
     * A plain int, so it reads as 0 when the key is missing.
     */
    @Expose
    private int winkType;

    public int getWinkType() {
        return winkType;
    }

    public String getFromId() {
        return fromId;
    }

    public String getLogin() {
        return login;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getAge() {
        return age;
    }

    public Gender getGender() {
        return gender;
    }

    public Object getGeo() {
        return geo;
    }

    public Date getDate() {
        return date;
    }
}
