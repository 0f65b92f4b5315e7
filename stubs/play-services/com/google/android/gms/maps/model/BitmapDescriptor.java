// Stands in for Google Play services maps' BitmapDescriptor (play-services-maps): a marker's
// image, here the hue of the default marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
