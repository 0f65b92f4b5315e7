// Stands in for Google Play services location's LocationServices (play-services-location).
package com.google.android.gms.location;

import android.content.Context;

/**
 * Lacks the library's Activity overloads and getGeofencingClient.
 */
public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
