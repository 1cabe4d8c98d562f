package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK's BaiduMap (vendor SDK with native rendering, not served by any registry): the map's
 * state (centre, zoom, the user's location, overlays). A status change notifies the status listener (start, change,
 * finish), as a camera move does; {@link #performClick(LatLng)} and {@link #performPoiClick(MapPoi)} are the taps.
 */
public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    /** Reason of a status change made by the app (not a gesture). */
    public static final int REASON_DEVELOPER_ANIMATION = 3;

    private MapStatus status = new MapStatus(null, 12f);
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private OnMapStatusChangeListener statusListener;
    private OnMapClickListener clickListener;

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update, false);
    }

    /**
     * All four status callbacks run one after another inside this call, each with the final
     * status, before it returns; the real SDK animates the move and reports it over time.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        apply(update, true);
    }

    private void apply(MapStatusUpdate update, boolean notify) {
        LatLng target = update.status.target != null ? update.status.target : status.target;
        status = new MapStatus(target, update.status.zoom);
        if (notify && statusListener != null) {
            statusListener.onMapStatusChangeStart(status);
            statusListener.onMapStatusChangeStart(status, REASON_DEVELOPER_ANIMATION);
            statusListener.onMapStatusChange(status);
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    /**
     * Only a flag is kept here and no location layer is drawn, whereas the real map shows the
     * user's position.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }


    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public List<OverlayOptions> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public void clear() {
        overlays.clear();
    }

    public void performClick(LatLng point) {
        if (clickListener != null) {
            clickListener.onMapClick(point);
        }
    }

    public void performPoiClick(MapPoi poi) {
        if (clickListener != null) {
            clickListener.onMapPoiClick(poi);
        }
    }
}
