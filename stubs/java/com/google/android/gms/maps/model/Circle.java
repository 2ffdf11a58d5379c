/*
 * Stand-in for com.google.android.gms.maps.model.Circle (maps 17 is AndroidX-only, see LatLng): a
 * circle held by the GoogleMap stand-in, which is told of every change through onChange.
 */
package com.google.android.gms.maps.model;

public final class Circle {
    private final CircleOptions options;
    private final Runnable onChange;
    private boolean visible = true;

    public Circle(CircleOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public CircleOptions getOptions() {
        return options;
    }
}
