package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu Map SDK's PoiIndoorResult (vendor SDK, not served by any registry).
 */
public class PoiIndoorResult extends SearchResult {
}
