/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (maps 17 is AndroidX-only,
 * see LatLng). Like the real one, it keeps its own copy of the bitmap, so the caller may recycle
 * the original.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return new BitmapDescriptor(bitmap.copy(config, false));
    }
}
