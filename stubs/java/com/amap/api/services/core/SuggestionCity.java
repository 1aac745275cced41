// Stand-in for the AMap search SDK's SuggestionCity (a city suggested for a POI search; the app only counts them).
package com.amap.api.services.core;

public class SuggestionCity {
}
