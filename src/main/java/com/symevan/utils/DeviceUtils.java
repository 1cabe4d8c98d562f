/*
 * Thin static accessors for the phone's identity: the Android ID from secure settings, and the
 * model, manufacturer and OS release strings from Build; none of them caches a value.
 */
package com.symevan.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** Facts about the phone, reported with the reader telemetry. */
public final class DeviceUtils {

    /**
     * Needs a Context only for its content resolver.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    private DeviceUtils() {
    }
}
