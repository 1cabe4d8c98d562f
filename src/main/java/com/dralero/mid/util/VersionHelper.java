package com.dralero.mid.util;

import android.os.Build;

/**
 * Which middleware the terminal runs: 2 on the V8 models (drivers in {@code socketimp.v8}, bound through
 * a Context), 1 on the others (drivers in {@code socketimp}, talking to the device daemon).
 */
public class VersionHelper {
    private static VersionHelper sInstance;

    public static synchronized VersionHelper getInstance() {
        if (sInstance == null) {
            sInstance = new VersionHelper();
        }
        return sInstance;
    }

    public int getVersion() {
        return Build.MODEL != null && Build.MODEL.toUpperCase().startsWith("V8") ? 2 : 1;
    }
}
