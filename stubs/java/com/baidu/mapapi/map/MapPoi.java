package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu Map SDK's MapPoi (vendor SDK, not served by any registry): a place tapped on the map.
 */
public class MapPoi {
    private String uid;
    private String name;
    private LatLng position;

    public MapPoi() {
    }

    public MapPoi(String uid, String name, LatLng position) {
        this.uid = uid;
        this.name = name;
        this.position = position;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }
}
