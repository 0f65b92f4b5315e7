// Stands in for Google Play services maps' GoogleMap (play-services-maps), which needs the Play
// services app: it keeps the markers and the camera and shows them as text in the map's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;
    private TextView view;

    GoogleMap() {
    }

    void attach(TextView view) {
        this.view = view;
        render();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        render();
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        render();
    }

    private void render() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Marker marker : markers) {
            text.append(marker).append('\n');
        }
        text.append("Camera at ").append(cameraTarget).append(" zoom ").append(cameraZoom);
        view.setText(text);
    }
}
