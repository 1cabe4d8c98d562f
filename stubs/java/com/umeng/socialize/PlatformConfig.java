package com.umeng.socialize;

/**
 * Stand-in for UMeng share's PlatformConfig (vendor SDK, not served by any registry): keeps the WeChat
 * application id and secret that sharing would use.
 */
public class PlatformConfig {

    public static String weixinId;
    public static String weixinSecret;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }
}
