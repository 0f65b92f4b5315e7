// Stands in for Google Play services location's LocationSettingsResponse (play-services-location):
// the answer that the location settings satisfy the request.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
