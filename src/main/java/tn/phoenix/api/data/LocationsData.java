/*
 * Holds a list of location strings; the field starts as an empty ArrayList, which a parsed value
 * replaces.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class LocationsData {

    @Expose
    private List<String> locations = new ArrayList<>();

    public List<String> getLocations() {
        return locations;
    }
}
