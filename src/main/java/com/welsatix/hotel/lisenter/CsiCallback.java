/*
 * One-method hook that takes no argument, so the new location must be read from elsewhere.
 */
package com.welsatix.hotel.lisenter;

/**
 * 选中的地点变化时，由宿主通知地图页面定位到该地点
 */
public interface CsiCallback {
    void changeLocation();
}
