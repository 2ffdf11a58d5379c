/*
 * One user photo: its id and two string variants, avatar and normal, that Gson fills from keys of
 * the same names. Each is null when absent.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

@SuppressWarnings("unused")
public class UserPhoto {
    @Expose
    private String id;
    @Expose
    private String avatar;
    @Expose
    private String normal;

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNormal() {
        return normal;
    }
}
