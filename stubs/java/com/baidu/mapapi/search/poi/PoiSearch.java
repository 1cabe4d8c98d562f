package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK's PoiSearch (vendor SDK, not served by any registry): searches the places file
 * ({@link Places}) by keyword in a city or within a radius, or by uid, and answers on the main thread. A search
 * without a keyword, place or uid is refused at once (returns false), as the real SDK does.
 */
public class PoiSearch {

    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null || option.city == null || option.keyword == null) {
            return false;
        }
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo p : Places.all()) {
            if (p.city.startsWith(option.city) && Places.matches(p, option.keyword)) {
                found.add(p);
            }
        }
        int from = Math.min(found.size(), option.pageNum * option.pageCapacity);
        return answerPoi(found.subList(from, Math.min(found.size(), from + option.pageCapacity)));
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option == null || option.location == null || option.keyword == null) {
            return false;
        }
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo p : Places.near(option.location, option.radius)) {
            if (Places.matches(p, option.keyword) && found.size() < option.pageCapacity) {
                found.add(p);
            }
        }
        return answerPoi(found);
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        if (destroyed || option == null || option.uid == null) {
            return false;
        }
        PoiInfo place = null;
        for (PoiInfo p : Places.all()) {
            place = p.uid.equals(option.uid) ? p : place;
        }
        final PoiDetailResult result = new PoiDetailResult(place);
        SearchResult.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onGetPoiDetailResult(result);
                }
            }
        });
        return true;
    }

    private boolean answerPoi(List<PoiInfo> found) {
        if (destroyed) {
            return false;
        }
        final PoiResult result = new PoiResult(found);
        SearchResult.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
