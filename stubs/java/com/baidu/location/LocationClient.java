package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.geocode.GeoCoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Location SDK's LocationClient (vendor SDK with native code and Baidu's servers, not served by
 * any registry). start() takes the device's last known fix from the Android LocationManager (GPS when the option
 * opens it, then network) and hands it to the listeners on the main thread; with no fix nothing is delivered. The
 * fix's city and nearby places are those of the places file (Places) within GeoCoder.RADIUS, nearest first.
 */
public class LocationClient {

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * One fix per start whatever the scan span; the SDK repeats every scanSpan milliseconds when
     * it is 1000 or more.
     */
    public void start() {
        started = true;
        final BDLocation location = lastFix();
        if (location == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation lastFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        List<String> providers = new ArrayList<>();
        if (option.openGps && option.mode != LocationClientOption.LocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.mode != LocationClientOption.LocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        for (String provider : providers) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) {
                    // Android's WGS84 coordinates, unconverted; the SDK converts to coorType.
                    BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy());
                    for (PoiInfo place : Places.near(new LatLng(fix.getLatitude(), fix.getLongitude()), GeoCoder.RADIUS)) {
                        location.setCity(location.getCity() == null ? place.city : location.getCity());
                        location.getPoiList().add(new Poi(place.name));
                    }
                    return location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for, or no such, provider
            }
        }
        return null;
    }
}
