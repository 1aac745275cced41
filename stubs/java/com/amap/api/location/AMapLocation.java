// Stand-in for the AMap location SDK's AMapLocation: an Android fix with the address the /regeocode answer gives it.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

import org.json.JSONObject;

public class AMapLocation extends Location {
    private final AMapLocException exception;
    private final String road;
    private final String street;
    private final String adCode;

    AMapLocation(Location fix, JSONObject answer) {
        super(fix);
        exception = AMapLocException.of(answer);
        JSONObject json = answer == null ? new JSONObject() : answer;
        road = json.optString("road", null);
        street = json.optString("street", null);
        adCode = json.optString("adcode", null);
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public String getRoad() {
        return road;
    }

    public String getStreet() {
        return street;
    }

    public String getAdCode() {
        return adCode;
    }
}
