package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu Map SDK's OnGetPoiSearchResultListener (vendor SDK, not served by any registry).
 */
public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiDetailResult(PoiDetailSearchResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
