// Stands in for Google Play services location's LocationCallback (play-services-location).
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
