package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu Map SDK's GeoCodeResult (vendor SDK, not served by any registry).
 */
public class GeoCodeResult extends SearchResult {
}
