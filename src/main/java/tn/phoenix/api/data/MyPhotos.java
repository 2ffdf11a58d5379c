/*
 * Holds a primary photo string and a gallery array; getGallery returns the array itself, not a
 * copy.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

public class MyPhotos {

    @Expose
    private String primary;

    @Expose
    private String[] gallery;

    public String[] getGallery() {
        return gallery;
    }

    public String getPrimary() {
        return primary;
    }
}
