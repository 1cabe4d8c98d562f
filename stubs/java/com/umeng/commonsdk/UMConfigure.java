package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for UMeng's common SDK (a vendor analytics service, not served by any registry): keeps the
 * configuration it is given; nothing is sent anywhere.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    public static String appKey;
    public static String channel;
    public static int deviceType;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        UMConfigure.deviceType = deviceType;
    }
}
