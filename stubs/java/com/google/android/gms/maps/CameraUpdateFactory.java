/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory (maps 17 is AndroidX-only, see
 * Projection). A bounds update picks the largest zoom (at most MAX_ZOOM) that shows the whole box
 * inside the view less the padding on each side, centred on the box.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, zoom);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                double left = Projection.worldX(bounds.southwest.longitude);
                double right = Projection.worldX(bounds.northeast.longitude);
                double top = Projection.worldY(bounds.northeast.latitude);
                double bottom = Projection.worldY(bounds.southwest.latitude);
                // With a view not yet laid out (size 0) this stub still returns a camera, treating
                // the available space as 1 pixel, unlike the Maps library, which throws when a
                // bounds update is applied to a map of size 0.
                double zoom = Math.min(fitZoom(width - 2 * padding, right - left),
                        fitZoom(height - 2 * padding, bottom - top));
                LatLng center = new LatLng(Projection.latitude((top + bottom) / 2),
                        Projection.longitude((left + right) / 2));
                return new CameraPosition(center, (float) Math.max(0, Math.min(MAX_ZOOM, zoom)));
            }
        };
    }

    private static double fitZoom(int available, double worldSpan) {
        if (worldSpan <= 0) {
            return MAX_ZOOM;
        }
        return Math.log(Math.max(1, available) / worldSpan) / Math.log(2);
    }
}
