package com.galbeto.sdk.model;

/**
 * A Facebook album as the Graph API lists it (fields named as in its JSON).
 */
public class FacebookAlbum {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
