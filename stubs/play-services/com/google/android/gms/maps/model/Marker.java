// Stands in for Google Play services maps' Marker (play-services-maps): a marker on the map.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Position must be specified");
        }
        this.options = options;
    }

    @Override
    public String toString() {
        return "Marker \"" + options.getTitle() + "\" at " + options.getPosition() + " (hue " + options.getHue() + ")";
    }
}
