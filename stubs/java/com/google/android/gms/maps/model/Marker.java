/*
 * Stand-in for com.google.android.gms.maps.model.Marker (maps 17 is AndroidX-only, see LatLng): a
 * marker held by the GoogleMap stand-in, which is told of every change through onChange.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final float anchorU;
    private final float anchorV;
    private final Runnable onChange;
    private BitmapDescriptor icon;
    private boolean visible = true;
    private boolean removed;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        onChange.run();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    /** Takes the marker off its map. */
    public void remove() {
        removed = true;
        onChange.run();
    }

    public boolean isRemoved() {
        return removed;
    }
}
