package com.galbeto.sdk.model;

/**
 * A Facebook photo as the Graph API lists it (fields named as in its JSON): its id, a thumbnail
 * URL (picture) and the full-size URL (source).
 */
public class FacebookPhoto {

    private long id;
    private String picture;
    private String source;

    public long getId() {
        return id;
    }

    public String getPicture() {
        return picture;
    }

    public String getSource() {
        return source;
    }

    /**
     * Photos are the same when their ids are, so a selection survives a reload of the list.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof FacebookPhoto && ((FacebookPhoto) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
