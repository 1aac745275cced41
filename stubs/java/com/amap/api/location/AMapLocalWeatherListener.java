// Stand-in for the AMap location SDK's AMapLocalWeatherListener: receives weather answers.
package com.amap.api.location;

public interface AMapLocalWeatherListener {
    void onWeatherLiveSearched(AMapLocalWeatherLive weatherLive);

    void onWeatherForecaseSearched(AMapLocalWeatherForecast weatherForecast);
}
