/*
 * Stand-in for com.google.android.gms.maps.Projection: the served play-services-maps 17 is built on
 * AndroidX and cannot host the project's support-library map screen, so the maps classes the code
 * uses are replaced by plain ones. Converts between points and view pixels with the Web Mercator
 * projection (a 256-pixel world at zoom 0, doubling with each zoom level) around the camera target.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final double WORLD_SIZE = 256;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng point) {
        double scale = Math.pow(2, camera.zoom);
        double x = (worldX(point.longitude) - worldX(camera.target.longitude)) * scale + width / 2.0;
        double y = (worldY(point.latitude) - worldY(camera.target.latitude)) * scale + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    LatLng fromScreenLocation(double x, double y) {
        double scale = Math.pow(2, camera.zoom);
        double worldX = worldX(camera.target.longitude) + (x - width / 2.0) / scale;
        double worldY = worldY(camera.target.latitude) + (y - height / 2.0) / scale;
        return new LatLng(latitude(worldY), longitude(worldX));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(fromScreenLocation(0, 0), fromScreenLocation(width, height));
    }

    /** Meters one view pixel spans at the given latitude. */
    double metersPerPixel(double latitude) {
        return 2 * Math.PI * 6378137 * Math.cos(Math.toRadians(latitude)) / (WORLD_SIZE * Math.pow(2, camera.zoom));
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360 * WORLD_SIZE;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD_SIZE;
    }

    static double longitude(double worldX) {
        return worldX / WORLD_SIZE * 360 - 180;
    }

    static double latitude(double worldY) {
        double n = Math.PI * (1 - 2 * worldY / WORLD_SIZE);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
