package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu Map SDK's PoiDetailResult (vendor SDK, not served by any registry): the place with the
 * asked uid, RESULT_NOT_FOUND when there is none.
 */
public class PoiDetailResult extends SearchResult {
    public LatLng location;
    private String name;
    private String address;

    PoiDetailResult(PoiInfo place) {
        if (place == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        } else {
            location = place.location;
            name = place.name;
            address = place.address;
        }
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
