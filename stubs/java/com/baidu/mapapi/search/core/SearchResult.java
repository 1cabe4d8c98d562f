package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu Map SDK's SearchResult (vendor SDK, not served by any registry). Searches run on Baidu's
 * servers; here they answer from the places file ({@link Places}): NO_ERROR with what was found, RESULT_NOT_FOUND
 * when nothing was, delivered on the main thread like the real SDK.
 */
public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD, KEY_ERROR, PERMISSION_UNFINISHED, NETWORK_TIME_OUT, NETWORK_ERROR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Delivers a search answer on the main thread. */
    public static void deliver(Runnable answer) {
        MAIN.post(answer);
    }
}
