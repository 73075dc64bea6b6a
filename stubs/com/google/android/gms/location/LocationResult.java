// Stand-in for Google Play services' location result: one fix from Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {
    private Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
