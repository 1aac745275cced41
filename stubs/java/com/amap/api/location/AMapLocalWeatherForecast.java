// Stand-in for the AMap location SDK's AMapLocalWeatherForecast (the forecast answer; only live weather is asked for).
package com.amap.api.location;

public class AMapLocalWeatherForecast {
}
