// Stand-in for the AMap maps SDK's LocationSource: feeds fixes to the map's my-location layer while active.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
