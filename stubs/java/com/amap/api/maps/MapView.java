// Stand-in for the AMap maps SDK's MapView: a plain FrameLayout holding one AMap (its state), saved across instance states.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private final AMap map = new AMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /** Restores the camera kept by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap.zoom")) {
            map.setCamera(new CameraPosition(new LatLng(savedInstanceState.getDouble("amap.lat"),
                    savedInstanceState.getDouble("amap.lng")), savedInstanceState.getFloat("amap.zoom"),
                    savedInstanceState.getFloat("amap.bearing")));
        }
    }

    /** Nothing is rendered, so there is nothing to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDouble("amap.lat", camera.target.latitude);
        outState.putDouble("amap.lng", camera.target.longitude);
        outState.putFloat("amap.zoom", camera.zoom);
        outState.putFloat("amap.bearing", camera.bearing);
    }

    /** Stops the my-location layer and drops the markers. */
    public void onDestroy() {
        map.setMyLocationEnabled(false);
        map.clear();
    }
}
