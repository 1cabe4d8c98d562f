package com.baidu.mapapi.search.sug;

/**
 * Stand-in for the Baidu Map SDK's OnGetSuggestionResultListener (vendor SDK, not served by any registry).
 */
public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
