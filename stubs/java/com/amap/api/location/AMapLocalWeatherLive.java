// Stand-in for the AMap location SDK's AMapLocalWeatherLive: the live weather at a place, from the /weather answer.
package com.amap.api.location;

import com.amap.api.location.core.AMapLocException;

import org.json.JSONObject;

public class AMapLocalWeatherLive {
    private final AMapLocException exception;
    private final String city;
    private final String reportTime;
    private final String temperature;
    private final String weather;

    AMapLocalWeatherLive(JSONObject answer) {
        exception = AMapLocException.of(answer);
        JSONObject json = answer == null ? new JSONObject() : answer;
        city = json.optString("city", null);
        reportTime = json.optString("reportTime", null);
        temperature = json.optString("temperature", null);
        weather = json.optString("weather", null);
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public String getCity() {
        return city;
    }

    public String getReportTime() {
        return reportTime;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeather() {
        return weather;
    }
}
