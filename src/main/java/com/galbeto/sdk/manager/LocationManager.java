/*
 * Supplies the device location. It falls back to a fixed mock location when no enabled provider
 * matches the coarse, low-power criteria, or when the chosen provider has no last known fix. The
 * constructor sets up the criteria and the system service, then builds the mock Location that
 * getLocation returns as the fallback. validateUserLocation combines the two checks: it shows a
 * dialog when no provider is enabled, or a toast when only the mock location is available.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.util.Debug;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashSet;
import java.util.Set;

public class LocationManager {

    /**
     * These are the source coordinates for mockLocation. They are copied once at construction, so
     * later changes to this field do not move the mock location.
     */
    public LatLng MOCK_LOCATION = new LatLng(51.5117, -0.0753);
    private Criteria locationCriteria;
    private android.location.LocationManager locationManager;
    private Location mockLocation;

    private Set<String> mlCountries = new HashSet<String>();

    private double kmMultiplier = 1.6; //mile

    private Context context;
    private DatingApplication application;

    public LocationManager(Context context) {
        this.context = context;
        this.application = (DatingApplication) context.getApplicationContext();
        init();
        initMileCountries();
        initMockLocation();
    }

    private void init() {
        locationCriteria = new Criteria();
        locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        locationCriteria.setPowerRequirement(Criteria.POWER_LOW);
        try {
            locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        } catch (Exception ex) {
            Debug.logE(LocationManager.class.getSimpleName(), "Error getting locationManager: ", ex);
        }
    }

    private void initMileCountries() {
        mlCountries.add("GBR");
        mlCountries.add("USA");
    }

    private void initMockLocation() {
        mockLocation = new Location("mock");
        mockLocation.setLatitude(MOCK_LOCATION.latitude);
        mockLocation.setLongitude(MOCK_LOCATION.longitude);
        mockLocation.setAccuracy(400);
    }

    public boolean isMockLocationUsed() {
        // The fallback Location is recognised by its "mock" provider name, because a real fix
        // reports the name of its own provider.
        return getLocation() == null || "mock".equals(getLocation().getProvider());
    }

    public boolean isLocationProviderEnabled() {
        return (getBestProviderInternal() != null);
    }

    /**
     * Static helper. A null Location gives a null LatLng instead of throwing.
     */
    public static LatLng convert(Location location) {
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    public LatLng getLocationPoint() {
        return convert(getLocation());
    }

    public Location getLocation() {
        // getBestProvider is called with enabledOnly set to true, so null means no enabled
        // provider fits the criteria.
        String provider = getBestProviderInternal();
        Location location;
        if (provider == null) {
            Debug.logW(LocationManager.class.getSimpleName(), "provider == null, returning null location");
            location = mockLocation;
        } else {
            location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                location = mockLocation;
            }
            Debug.logW(LocationManager.class.getSimpleName(), "use location");
        }
        return location;
    }

    private String getBestProviderInternal() {
        return locationManager.getBestProvider(locationCriteria, true);
    }

    public boolean validateUserLocation() {
        boolean result = true;
        if (!isLocationProviderEnabled()) {
            // The provider check comes first, so a disabled provider never also triggers the
            // mock-location toast.
            application.getDialogHelper().showLocationDisabledDialog(null);
            result = false;
        } else if (isMockLocationUsed()) {
            Toast.makeText(context, R.string.notification_geolocation_disabled, Toast.LENGTH_LONG).show();
            result = false;
        }

        return result;
    }
}
