// Stands in for Google Play services maps' MarkerOptions (play-services-maps): what a marker
// added to the map shows.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private String title;
    private LatLng position;
    private BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * The public MarkerOptions has no such getter; Marker's text reads the hue through it.
     */
    float getHue() {
        return icon.hue;
    }
}
