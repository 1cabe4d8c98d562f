package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu Map SDK's PoiSearch (vendor SDK, not served by any registry): place search runs on Baidu's
 * servers, so each search answers with the refusal described in SearchResult. A search without a keyword, place or
 * uid is refused at once (returns false), as the real SDK does.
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
        return option != null && option.city != null && option.keyword != null && answerPoi();
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        return option != null && option.location != null && option.keyword != null && answerPoi();
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        if (destroyed || option == null || option.uid == null) {
            return false;
        }
        SearchResult.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onGetPoiDetailResult(new PoiDetailResult());
                }
            }
        });
        return true;
    }

    private boolean answerPoi() {
        if (destroyed) {
            return false;
        }
        SearchResult.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onGetPoiResult(new PoiResult());
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
