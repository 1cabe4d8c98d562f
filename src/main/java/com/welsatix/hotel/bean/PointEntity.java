/*
 * Mutable holder for one map point: an identifier, a display name, an address and coordinates, set
 * and read through plain accessors.
 */
package com.welsatix.hotel.bean;

/**
 * 地图上的一个地点
 */
public class PointEntity {
    /**
     * pointCuid and the text fields are stored as given and may stay null.
     */
    private String pointCuid;
    private String pointName;
    private String pointAddress;
    /**
     * Latitude and longitude are primitive doubles, so a point never set reads as 0.0, 0.0 rather
     * than null; nothing here checks their ranges.
     */
    private double pointLatitude;
    private double pointLongitude;

    public String getPointCuid() {
        return pointCuid;
    }

    public void setPointCuid(String pointCuid) {
        this.pointCuid = pointCuid;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getPointAddress() {
        return pointAddress;
    }

    public void setPointAddress(String pointAddress) {
        this.pointAddress = pointAddress;
    }

    public double getPointLatitude() {
        return pointLatitude;
    }

    public void setPointLatitude(double pointLatitude) {
        this.pointLatitude = pointLatitude;
    }

    public double getPointLongitude() {
        return pointLongitude;
    }

    public void setPointLongitude(double pointLongitude) {
        this.pointLongitude = pointLongitude;
    }
}
