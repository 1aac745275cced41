// Stand-in for the AMap search SDK's PoiItem (a POI search hit; the app only counts them).
package com.amap.api.services.core;

public class PoiItem {
}
