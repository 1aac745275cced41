// Stand-in for the AMap search SDK's PoiSearch: its query type and listener interface.
package com.amap.api.services.poisearch;

public class PoiSearch {
    /**
     * Empty in this stub; the AMap Query holds a keyword, a category and a city.
     */
    public static class Query {
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }
}
