/*
 * Map helpers for geo search that work directly on latitude and longitude values. They cover the
 * visible-map width, a box-shaped nearness test between users, a location plausibility check, and
 * the bounding-box corners of all located users. Construction prepares marker resources.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.geosearch.GeoSearchAnimatedMarker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.List;

public class GeoSearchManager {

    public GeoSearchManager(Context context) {
        GeoSearchAnimatedMarker.createResources(context);
    }

    private boolean showFlirtbomb = false;

    public void setFlirtbombShow(boolean show) {
        showFlirtbomb = show;
    }

    public boolean getFlirtbomoNeedToShow() {
        return showFlirtbomb;
    }


    public double getMapWidthInDegrees(GoogleMap googleMap) {
        VisibleRegion vr = googleMap.getProjection().getVisibleRegion();
        double diffDegr = vr.farLeft.longitude - vr.nearRight.longitude;

        return Math.abs(diffDegr);
    }

    /**
     * This is a square test, not a distance: both differences must be strictly below diameter.
     * With diameter 0.05, gaps of 0.01 and 0.02 count as near; a gap of 0.05 in either coordinate
     * does not.
     */
    public boolean isUsersNear(User user1, User user2, double diameter) {
        double diffLat = Math.abs(user1.getVCard().getLocation().latitude - user2.getVCard().getLocation().latitude);
        double diggLng = Math.abs(user1.getVCard().getLocation().longitude - user2.getVCard().getLocation().longitude);

        boolean isNear = (diffLat < diameter && diggLng < diameter) ? true : false;

        return isNear;
    }

    /**
     * Rejects a latitude or longitude of exactly zero, as well as any value outside -180 to 180.
     */
    public boolean isValidLocation(LatLng latLng) {
        return (latLng.latitude == 0.0 || latLng.longitude == 0.0 || latLng.latitude > 180.0 || latLng.longitude > 180.0 || latLng.latitude < -180.0 || latLng.longitude < -180.0) ? false : true;
    }

    /**
     * Users without a VCard or location are skipped. Minima are taken per coordinate, so the point
     * can mix two users. Returns null while latMin stays at 180, as when no user has a location.
     */
    public LatLng getMinPoint(List<User> userList) {
        double latMin = 180.0;
        double longMin = 180.0;

        for (User item : userList) {
            if (item.getVCard() != null && item.getVCard().getLocation() != null) {
                LatLng location = item.getVCard().getLocation();

                latMin = Math.min(latMin, location.latitude);
                longMin = Math.min(longMin, location.longitude);
            }
        }

        return (latMin == 180.0) ? null : new LatLng(latMin, longMin);
    }

    /**
     * Mirrors getMinPoint, with -180 as both the start value and the null marker.
     */
    public LatLng getMaxPoint(List<User> userList) {
        double latMax = -180.0;
        double longMax = -180.0;

        for (User item : userList) {
            if (item.getVCard() != null && item.getVCard().getLocation() != null) {
                LatLng location = item.getVCard().getLocation();

                latMax = Math.max(latMax, location.latitude);
                longMax = Math.max(longMax, location.longitude);
            }
        }

        return (latMax == -180.0) ? null : new LatLng(latMax, longMax);
    }


}
