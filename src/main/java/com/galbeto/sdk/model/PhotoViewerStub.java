/*
 * Gson-mapped record of one photo viewer, read from the JSON keys profile_id, rate and created_at;
 * it has getters only, so its fields are filled by deserialisation.
 */
package com.galbeto.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * parsing viewers json
 *
 */
public class PhotoViewerStub {
    @SerializedName("profile_id")
    private String profileId;

    public String getProfileId() {
        return profileId;
    }

    @SerializedName("rate")
    private int rate;

    @SerializedName("created_at")
    private String createdAt;


    public int getRate() {
        return rate;
    }

    public String getCreatedAt() {
        return createdAt;
    }

}
