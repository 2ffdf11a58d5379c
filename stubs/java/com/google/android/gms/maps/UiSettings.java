/*
 * Stand-in for com.google.android.gms.maps.UiSettings (maps 17 is AndroidX-only, see Projection).
 * The plain map view draws no controls; the setting is only kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
