/*
 * Stand-in for com.google.android.gms.maps.model.VisibleRegion (maps 17 is AndroidX-only, see
 * LatLng): the corners of the area the map view shows.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    /** Top-left corner of the view. */
    public final LatLng farLeft;
    /** Bottom-right corner of the view. */
    public final LatLng nearRight;

    public VisibleRegion(LatLng farLeft, LatLng nearRight) {
        this.farLeft = farLeft;
        this.nearRight = nearRight;
    }
}
