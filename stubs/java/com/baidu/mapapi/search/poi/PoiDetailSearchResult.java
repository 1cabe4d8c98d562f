package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu Map SDK's PoiDetailSearchResult (vendor SDK, not served by any registry).
 */
public class PoiDetailSearchResult extends SearchResult {
}
