package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu Map SDK's SearchResult (vendor SDK, not served by any registry). Searches run on Baidu's
 * servers, which need the app's Baidu key; the stand-in has no such service, so every search answers
 * PERMISSION_UNFINISHED (the key check did not pass), delivered on the main thread like the real SDK.
 */
public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD, KEY_ERROR, PERMISSION_UNFINISHED, NETWORK_TIME_OUT, NETWORK_ERROR
    }

    public ERRORNO error = ERRORNO.PERMISSION_UNFINISHED;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Delivers a search answer on the main thread. */
    public static void deliver(Runnable answer) {
        MAIN.post(answer);
    }
}
