// Stand-in for Google Play services' fused location client: hands each request on to Android's LocationManager (GPS provider), which does the real work.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private LocationManager locationManager;
    // The app's listener or callback -> the LocationManager listener registered for it.
    private Map<Object, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        register(callback, request, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(location));
            }
        }, looper);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        remove(callback);
    }

    // A new request for the same listener replaces its earlier one. Without location permission
    // LocationManager's SecurityException goes through to the caller.
    void register(Object key, LocationRequest request, android.location.LocationListener listener, Looper looper) {
        remove(key);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval,
                request.smallestDisplacement, listener, looper);
        registered.put(key, listener);
    }

    private void remove(Object key) {
        android.location.LocationListener listener = registered.remove(key);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }

    Location getLastLocation() {
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    // Called by GoogleApiClient.disconnect().
    public void removeAllLocationUpdates() {
        for (android.location.LocationListener listener : registered.values()) {
            locationManager.removeUpdates(listener);
        }
        registered.clear();
    }
}
