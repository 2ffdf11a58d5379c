/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition (maps 17 is AndroidX-only, see
 * LatLng): where the map's camera points and how far it is zoomed in.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
