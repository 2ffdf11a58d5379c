/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (maps 17 is AndroidX-only, see Projection):
 * a camera move that the GoogleMap stand-in applies for a view of a given size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
