package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu Map SDK's GeoCoder (vendor SDK, not served by any registry): reverse geocoding answers with
 * the places of the places file ({@link Places}) within {@link #RADIUS} metres of the point, nearest first.
 */
public class GeoCoder {

    /** metres around the point that count as its surroundings */
    public static final double RADIUS = 1000;

    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        final OnGetGeoCoderResultListener target = listener;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(Places.near(option.location, RADIUS));
        SearchResult.deliver(new Runnable() {
            @Override
            public void run() {
                if (target != null && !destroyed) {
                    target.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
