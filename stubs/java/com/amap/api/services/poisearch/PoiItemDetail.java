// Stand-in for the AMap search SDK's PoiItemDetail (the detail of one POI).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
