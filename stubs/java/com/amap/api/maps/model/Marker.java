// Stand-in for the AMap maps SDK's Marker: a marker on the map, with its position, icon and info-window state.
package com.amap.api.maps.model;

public class Marker {
    private LatLng position;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void showInfoWindow() {
        // Only a flag here; the SDK shows the window.
        infoWindowShown = true;
    }
}
