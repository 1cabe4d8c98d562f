package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu Map SDK's SuggestionResult (vendor SDK, not served by any registry).
 */
public class SuggestionResult extends SearchResult {
}
