// Stand-in for the AMap maps SDK's CameraUpdate: a change of the camera (here, its zoom).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {
    private final float zoom;

    CameraUpdate(float zoom) {
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition camera) {
        return new CameraPosition(camera.target, zoom, camera.bearing);
    }
}
