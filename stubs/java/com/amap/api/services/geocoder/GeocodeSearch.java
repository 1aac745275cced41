// Stand-in for the AMap search SDK's GeocodeSearch: name-to-point (/geocode) and point-to-address (/regeocode), answered on the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.location.core.AMapLocException;
import com.amap.api.location.core.AMapServer;
import com.amap.api.services.core.LatLonPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onGeocodeSearched(GeocodeResult result, int rCode);

        void onRegeocodeSearched(RegeocodeResult result, int rCode);
    }

    /**
     * The context is ignored in this stub, and requests go to AMapServer. The AMap SDK's
     * GeocodeSearch uses the context to reach its own web service.
     */
    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        AMapServer.get("/geocode", answer -> {
            int rCode = AMapLocException.of(answer).getErrorCode();
            List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
            JSONArray array = answer == null ? null : answer.optJSONArray("geocodes");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject place = array.optJSONObject(i);
                found.add(new GeocodeAddress(new LatLonPoint(place.optDouble("lat"), place.optDouble("lng"))));
            }
            if (listener != null) {
                listener.onGeocodeSearched(rCode == 0 ? new GeocodeResult(found) : null, rCode);
            }
        }, "address", query.locationName, "city", query.city);
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        AMapServer.get("/regeocode", answer -> {
            int rCode = AMapLocException.of(answer).getErrorCode();
            if (listener != null) {
                listener.onRegeocodeSearched(rCode == 0
                        ? new RegeocodeResult(new RegeocodeAddress(answer.optString("address", null))) : null, rCode);
            }
        }, "lat", query.point.getLatitude(), "lng", query.point.getLongitude());
    }
}
