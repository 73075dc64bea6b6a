// Stand-in for Google Play services' FusedLocationApi: registers the listener with Android's LocationManager (GPS provider) through the client, on the main thread.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        client.locationClient.register(listener, request, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        }, Looper.getMainLooper());
    }

    public Location getLastLocation(GoogleApiClient client) {
        return client.locationClient.getLastLocation();
    }
}
