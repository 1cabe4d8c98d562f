package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Location SDK's BDLocation (vendor SDK, not served by any registry): a position fix.
 * City and nearby places come from Baidu's servers in the real SDK; here LocationClient fills them from the places file.
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private String city;
    private final List<Poi> poiList = new ArrayList<>();

    public BDLocation(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
