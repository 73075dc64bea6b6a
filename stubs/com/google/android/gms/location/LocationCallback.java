// Stand-in for Google Play services' fused location callback; fixes come from Android's LocationManager.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public abstract void onLocationResult(LocationResult result);
}
