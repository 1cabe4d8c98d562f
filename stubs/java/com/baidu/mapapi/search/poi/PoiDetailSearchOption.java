package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu Map SDK's PoiDetailSearchOption (vendor SDK, not served by any registry).
 */
public class PoiDetailSearchOption {
    String uid;

    public PoiDetailSearchOption poiUid(String uid) {
        this.uid = uid;
        return this;
    }
}
