package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A user of the like-or-not gallery. The gallery is also saved and restored as JSON.
 */
public class LikeOrNotUser {

    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private int age;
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
