/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (maps 17 is AndroidX-only, see
 * LatLng): a marker image.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
