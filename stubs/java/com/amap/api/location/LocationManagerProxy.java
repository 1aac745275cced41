// Stand-in for the AMap location SDK's LocationManagerProxy: fixes from Android's LocationManager, addressed through /regeocode; live weather through /weather.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapServer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager manager;
    private final Map<Object, LocationListener> listening = new HashMap<Object, LocationListener>();
    private boolean gpsEnable;

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context.getApplicationContext());
    }

    /** Whether later requests also listen to GPS besides network location. */
    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    /** A minTime below 0 asks for one fix only. */
    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        // The provider argument only names the Location of an error answer: fixes come from the
        // network provider, plus GPS after setGpsEnable(true), whereas the SDK locates with the
        // provider it is given.
        listen(listener, minTime, minDistance, fix -> AMapServer.get("/regeocode",
                        answer -> listener.onLocationChanged(new AMapLocation(fix, answer)),
                        "lat", fix.getLatitude(), "lng", fix.getLongitude()),
                error -> listener.onLocationChanged(new AMapLocation(new Location(provider), error)));
    }

    /** Asks /weather about the last known place, or about the next fix when none is known (only live weather, type 1, is served). */
    public void requestWeatherUpdates(int type, AMapLocalWeatherListener listener) {
        LocationListener ask = fix -> AMapServer.get("/weather",
                answer -> listener.onWeatherLiveSearched(new AMapLocalWeatherLive(answer)),
                "lat", fix.getLatitude(), "lng", fix.getLongitude());
        Location last = null;
        for (String p : providers()) {
            try {
                Location known = manager.getLastKnownLocation(p);
                last = last == null || known != null && known.getTime() > last.getTime() ? known : last;
            } catch (RuntimeException e) {
                // no such provider or no permission: the request below reports it
            }
        }
        if (last != null) {
            ask.onLocationChanged(last);
        } else {
            listen(listener, -1, 0, ask, error -> listener.onWeatherLiveSearched(new AMapLocalWeatherLive(error)));
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        stop(listener);
    }

    public void destroy() {
        for (Object key : new ArrayList<Object>(listening.keySet())) {
            stop(key);
        }
    }

    private void listen(Object key, long minTime, float minDistance, LocationListener onFix, AMapServer.Reply onError) {
        stop(key);
        LocationListener each = minTime >= 0 ? onFix : fix -> {
            stop(key);
            onFix.onLocationChanged(fix);
        };
        listening.put(key, each);
        try {
            for (String p : providers()) {
                manager.requestLocationUpdates(p, Math.max(minTime, 0), minDistance, each, Looper.getMainLooper());
            }
        } catch (RuntimeException e) {
            stop(key);
            JSONObject error = new JSONObject(Collections.singletonMap("error", e.toString()));
            new Handler(Looper.getMainLooper()).post(() -> onError.on(error));
        }
    }

    private void stop(Object key) {
        LocationListener l = listening.remove(key);
        if (l != null) {
            manager.removeUpdates(l);
        }
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<String>();
        providers.add(LocationManager.NETWORK_PROVIDER);
        if (gpsEnable) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        return providers;
    }
}
