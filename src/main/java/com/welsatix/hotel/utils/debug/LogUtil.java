/*
 * Sends debug and info logs under one tag, so all app messages filter together.
 */
package com.welsatix.hotel.utils.debug;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtil {

    private static final String TAG = "hotel";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
